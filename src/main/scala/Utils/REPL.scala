package Utils

import scala.tools.nsc.Settings
import scala.tools.nsc.interpreter.ILoop
import scala.Predef.{println => _, _}
import java.io.{ BufferedReader, PrintWriter }
import scala.tools.nsc.interpreter.session._
import scala.tools.nsc.interpreter.SimpleReader



/** 
 *  A simple shell interface which loops over a series of suppplied commands
 */
class REPL(in0: Option[BufferedReader] = None,
           out: PrintWriter = new PrintWriter(Console.out, true),
           inits: Array[String] = Array() ) extends ILoop(in0, out) {

  override val prompt = "pipes> "
  
  /* a lame attempt at a welcome message */
  override def printWelcome() {
    import scala.tools.nsc.Properties._
    val welcomeMsg =
"""|Welcome to Acme Pipes Interpreter (Scala %s, %s, Java %s).
        |Type in expressions to have them evaluated.
        |Type :help for more information.""".stripMargin.format(versionString, javaVmName, javaVersion)
    out.println(welcomeMsg)
    out.flush()
  }

  var runEval = (init:String) => {}

  /* ILoop's own processLine first waits on a future that only ILoop.process sets */
  override def processLine(line: String): Boolean = {
    val result = command(line)
    result.lineToRecord foreach addReplay
    result.keepRunning
  }
    
  override def process(settings: scala.tools.nsc.Settings): Boolean = {
 
    /* use the supplied reader if there is one, otherwise pick one from the settings */
    def newReader = in0 match {
      case Some(x)  => new SimpleReader( x, out, true)
      case None     => chooseReader(settings)
    }

       
    /* set defaults */
    this.settings = settings
    // Yreplsync asks for synchronous interpreter startup rather than background initialization.
    settings.Yreplsync.value = true
    createInterpreter()

    in = newReader
     
    /* source in any files first */
    settings match {
      case s: scala.tools.nsc.GenericRunnerSettings =>
        s.loadfiles.value foreach loadCommand
        s.pastefiles.value foreach pasteCommand
      case _ =>
    }
   
    /* basically a repl */
    try {
      // Errors reported while loading files end the session with false before any prompt; the
      // finally block still closes the interpreter.
      if (intp.reporter.hasErrors)
        false
      else {
        // initialize the interpreter
        intp.initializeSynchronous()

        /* run any initial inputs */
        inits foreach { in =>
          // Initial inputs run in order before the welcome and prompt; their results are not
          // checked, so a failing one does not stop the session.
          intp.interpret(in)
        }

        printWelcome()
        enablePowerMode(false)
        loop()

        true
      }
    
    }
    finally closeInterpreter()
  }
}

object REPL {
  /** Starts the shell; -I FILE (line by line) and -i FILE (pasted) load files first. */
  def main(args: Array[String]): Unit = {
    val settings = new scala.tools.nsc.GenericRunnerSettings(Console.err.println)
    settings.processArguments(args.toList, processAll = true)
    settings.usejavacp.value = true
    new REPL().process(settings)
  }
}
