/*
 * Tests helpers that surround a program: a UnitTester object run through its main and checked by
 * its log, the --help listing run in a child JVM, line views over files and streams, a daemon
 * process piped through cat, and completion mail delivered to a local SMTP server. Each test
 * writes its files under a fresh temporary directory, root.
 */
package Utils

import java.io.{ByteArrayInputStream, File}
import java.nio.file.Files
import javax.mail.internet.{InternetAddress, MimeMultipart}

import com.icegreen.greenmail.util.{GreenMail, ServerSetup}
import org.junit.Assert._
import org.junit.Test

/** A test class as users write them, run through its main */
object SampleTests extends UnitTester {
  // One passing, one mismatching and one throwing test, so the summary reports 1 passed and 2
  // failed, 1 of them fatal.
  test("adds") { () => (2 + 2) shouldBe 4 }
  test("mismatches") { () => "abc" shouldBe "abd" }
  test("throws") { () => throw new IllegalStateException("broken") }
}

class HelpersTest {
  val root = Files.createTempDirectory("helpers").toFile.getPath
  def lines(fn: String) = FileLines[String](fn).toList

  @Test def unitTesterLogsEachResultAndTheSummary(): Unit = {
    SampleTests.main(Array("--log", root + "/tests.log"))
    val log = lines(root + "/tests.log")
    // The passing line is matched as a regex, so its brackets, plus sign and dots are escaped.
    assertTrue(log.exists(_.matches("""\[MATCH\]  \+ output \[4\.\.\.\] matches expected result \[4\.\.\.\]""")))
    assertTrue(log.contains("[FAIL]  - Mismatched results expected: abd, got: abc"))
    assertTrue(log.contains("[FATAL] test 'throws' exited with an fatal exception"))
    assertTrue(log.contains("[UNIT]    1 tests PASSED"))
    assertTrue(log.contains("[UNIT]    2 tests FAILED (of which 1 were FATAL)"))
    // compare leaves out equal lines: diffing a b c against a c x keeps a and c, so only b removed
    // and x added remain.
    assertEquals(List(Diff.Removed("b"), Diff.Added("x")), SampleTests.toDiffer(List("a", "b", "c")).compare(List("a", "c", "x")))
  }

  @Test def helpListsEveryParameterAndEndsWell(): Unit = {
    // --help ends with sys.exit, so it runs in a child JVM on the same classpath; exit code 0
    // shows that it ended normally.
    val p = new ProcessBuilder("java", "-cp", System.getProperty("java.class.path"), "Utils.SampleTests", "--help").start()
    val out = scala.io.Source.fromInputStream(p.getInputStream).mkString
    assertEquals(0, p.waitFor())
    // The section's spaces become underscores in the listed name, and the current value follows
    // now:, here empty.
    assertTrue(out.contains("--Test_Runner_Settings:log (string, now: )\n        Log to a file (or STDOUT if log is set to '')"))
  }

  @Test def lineViewsTurnEachLine(): Unit = {
    withPrint(root + "/numbers")(_.print("1\n2\n3\n"))
    // The maker turns each line into an Int, and the view is iterated twice, once for sum and once
    // for map.
    val numbers = FileLines(root + "/numbers", "UTF8", _.toInt)
    assertEquals(6, numbers.sum)
    assertEquals(List(2, 4, 6), numbers.map(_ * 2).toList)
    // The stream view turns each line into its length: a gives 1 and bb gives 2.
    val stream = StreamLines(new ByteArrayInputStream("a\nbb\n".getBytes("UTF8")), "UTF8", _.length)
    assertEquals(List(1, 2), stream.toList)
  }

  @Test def daemonEchoesThroughCat(): Unit = {
    // A line written to cat must come straight back, and shutdown must then report success.
    val cat = new StdInOutDaemon(Array("cat"))
    cat.streamToProcess.println("hello")
    assertEquals("hello", cat.sourceFromProcess.readLine)
    assertTrue(cat.shutdown())
  }

  @Test def completionMailGoesToEveryAddressOnlyWhenAsked(): Unit = {
    // The server listens on localhost port 25 for what the program sends.
    val server = new GreenMail(new ServerSetup(25, "localhost", "smtp"))
    server.start()
    try {
      class Program extends EmailSupport
      val quiet = () => new Log(root + "/log")
      val attachment = root + "/results.txt"
      withPrint(attachment)(_.print("42"))
      // Without --notify this send reaches no one, so both stored messages come from the second
      // program.
      new Program().sendResults("runner@example.org", "nightly", "done")
      val notifying = new Program
      notifying.parseArgs(Array("--notify", "a@example.org b@example.org"), quiet)
      notifying.sendResults("runner@example.org", "nightly", "done", attachment)
      val received = server.getReceivedMessages
      // Two stored messages sharing one message ID: a single mail, stored once for each of the two
      // space-separated --notify addresses.
      assertEquals(2, received.length)
      assertEquals(1, received.map(_.getMessageID).distinct.length)
      val mail = received(0)
      assertEquals(List("a@example.org", "b@example.org"), mail.getAllRecipients.toList.map { case a: InternetAddress => a.getAddress })
      val from = mail.getFrom()(0).asInstanceOf[InternetAddress]
      assertEquals("runner@example.org", from.getAddress)
      // The sender's display name starts with the from address followed by -pid=.
      assertTrue(from.getPersonal.startsWith("runner@example.org-pid="))
      assertTrue(mail.getSubject.startsWith("[nightly] completed on "))
      // Body part 1 is the attachment, named by the full path it was given.
      assertEquals(attachment, mail.getContent.asInstanceOf[MimeMultipart].getBodyPart(1).getFileName)
    } finally server.stop()
  }
}
