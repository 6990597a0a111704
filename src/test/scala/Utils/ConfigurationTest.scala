/*
 * Tests ArgHandler's parsing on a program whose two sections share the key seed. It covers
 * command-line and config-file values of every argument kind, reading back a written
 * configuration, commenting out a section when writing, and refusing unknown or unconvertible
 * parameters. Each test logs to a file in a fresh temporary directory, so the configuration
 * printout stays off the console.
 */
package Utils

import java.io.File
import java.nio.file.Files

import org.junit.Assert._
import org.junit.Test

import Utils.Implicits._

class ConfigurationTest {
  class Program extends ArgHandler {
    // seed is in both sections, so a [Shared Parameters] entry can set both at once, as the first
    // test checks.
    config = config +
      ("Run Options" -> Params("seed" -> Arg(1, "random seed"), "name" -> Arg("none", "run name"),
        "tags" -> Arg(Set[String](), "tags"))) +
      ("Model Options" -> Params("seed" -> Arg(2, "model seed"), "rate" -> Arg(0.5f, "learning rate"),
        "on" -> Arg(false, "switch"), "pairs" -> Arg(List[(String, String)](), "pairs"), "note" -> Arg("", "note")))
    /**
     * Reads a parameter's current value through its getter as Any, so assertions compare boxed
     * values.
     */
    def value(section: String, k: String): Any = config(section, k).getter()
  }
  val dir = Files.createTempDirectory("config").toFile
  def file(name: String, text: String): String = { val f = new File(dir, name); withPrint(f.getPath)(_.print(text)); f.getPath }
  def quiet = () => new Log(new File(dir, "log").getPath)

  @Test def commandLineAndConfigFileSetEveryKind(): Unit = {
    val cfg = file("run.cfg",
      """# a comment line, costs $5
        |#
        |[Run Options]
        |name: first   # replaced on the command line
        |tags = a, b;c
        |[Model Options]
        |note: not \# a comment
        |pairs: {
        |  x -> 1,
        |$y -> 2
        |}
        |[Shared Parameters]
        |seed: 7
        |""".stripMargin)
    val p = new Program
    // parseArgs reads every --config file before applying any other name, whatever their order, so
    // --name second overrides the file's first; input.txt is the only argument left over.
    val rest = p.parseArgs(Array("--Model_Options:rate=0.25", "--name", "second", "--config", cfg, "--on", "true", "input.txt"), quiet)
    assertArrayEquals(Array[AnyRef]("input.txt"), rest.asInstanceOf[Array[AnyRef]])
    // seed is set only by [Shared Parameters], yet both sections read 7.
    assertEquals(7, p.value("Run Options", "seed"))
    assertEquals(7, p.value("Model Options", "seed"))
    assertEquals("second", p.value("Run Options", "name"))
    assertEquals(Set("a", "b", "c"), p.value("Run Options", "tags"))
    assertEquals(0.25f, p.value("Model Options", "rate"))
    assertEquals(true, p.value("Model Options", "on"))
    assertEquals("not # a comment", p.value("Model Options", "note"))
    // Inside braces a list of pairs spans lines, and $y keeps its dollar sign.
    assertEquals(List("x" -> "1", "$y" -> "2"), p.value("Model Options", "pairs"))
    assertTrue(new String(Files.readAllBytes(new File(dir, "log").toPath)).contains("name: second"))

    val again = new Program
    // write returns the path it wrote, so the second program reads back exactly what the first one
    // holds.
    again.parseArgs(Array("--config", p.config.write(new File(dir, "written.cfg").getPath)), quiet)
    for ((section, params) <- p.config; (k, arg) <- params) assertEquals(arg.getter(), again.value(section, k))
  }

  @Test def commentedSectionIsWrittenAsComments(): Unit = {
    val p = new Program
    // The note carries a newline followed by text shaped like a rate line; once the section is
    // written as comments, that text must not set rate on reading back.
    p.parseArgs(Array("--note", "first\nrate: 0.9", "--rate", "0.25"), quiet)
    val written = p.config.write(new File(dir, "commented.cfg").getPath, comment = Set("Model Options"))
    assertTrue(new String(Files.readAllBytes(new File(written).toPath)).contains("# rate: 0.25\n"))
    val again = new Program
    again.parseArgs(Array("--config", written), quiet)
    // Every value in the commented section falls back to its default: 0.5 for rate and the empty
    // string for note.
    assertEquals(0.5f, again.value("Model Options", "rate"))
    assertEquals("", again.value("Model Options", "note"))
  }

  @Test def unknownOrUnconvertibleParameterStops(): Unit = {
    // An unknown name fails with an AssertionError naming it; a value that can't be converted
    // throws Fatal naming the key and its type.
    try { new Program().parseArgs(Array("--speed", "3"), quiet); fail() }
    catch { case e: AssertionError => assertTrue(e.getMessage.contains("speed")) }
    try { new Program().parseArgs(Array("--Run_Options:seed", "abc"), quiet); fail() }
    catch { case e: Fatal => assertTrue(e.getMessage.contains("(seed, type: int)")) }
  }
}
