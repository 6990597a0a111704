/*
 * Runs the REPL on a scripted reader, captures everything it prints in a string, and checks the
 * banner, the prompt and the echoed results of two typed lines.
 */
package Utils

import java.io.{BufferedReader, PrintWriter, StringReader, StringWriter}

import org.junit.Assert._
import org.junit.Test

class REPLTest {
  @Test def shellEvaluatesTypedLines(): Unit = {
    val out = new StringWriter
    val settings = new scala.tools.nsc.GenericRunnerSettings(Console.err.println)
    // Lets the interpreter compile against the test's own classpath, so `Utils.Arg` resolves.
    settings.usejavacp.value = true
    // The final `:quit` line ends the session so that `process` returns.
    val input = new BufferedReader(new StringReader("val x = 20 + 22\nUtils.Arg(3).toString\n:quit\n"))
    new REPL(Some(input), new PrintWriter(out, true)).process(settings)
    val text = out.toString
    assertTrue(text.contains("Welcome to Acme Pipes Interpreter"))
    assertTrue(text.contains("pipes> "))
    assertTrue(text.contains("x: Int = 42"))
    assertTrue(text.contains("res0: String = 3"))
  }
}
