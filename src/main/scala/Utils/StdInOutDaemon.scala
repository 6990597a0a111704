package Utils

/**
 * A class that will 
 * 
 *  1. start an external process, 
 *  2. provide streams to write 
 *  to and read from that process. 
 *  3. automatically drain the standard error stream
 *  
 * This will start the program specified by the 'args'. 
 * 
 * The streamToProcess and sourceFromProcess values will let you communicate with
 * that process.
 * 
 */
class StdInOutDaemon(args: Array[String], encoding: String = "UTF8") {
  import java.io._
  /**
   * The process starts as soon as the daemon is constructed.
   */
  val process: Process = new ProcessBuilder(args: _*) start

  /** Runs body on a background daemon thread. */
  private def spawn(body: => Unit): Unit = {
    val t = new Thread(new Runnable { def run(): Unit = body })
    t.setDaemon(true)
    t.start()
  }

  /**
   * Error stream must be drained. Otherwise, the program will deadlock. 
   */
  spawn {
    val errorStream = new BufferedReader(new InputStreamReader(process.getErrorStream))
    // Lines are discarded; the loop ends only when the process closes stderr.
    while(null != errorStream.readLine)
      {}
  }

  /**
   * Wrap stdin
   */
  val streamToProcess = new PrintStream(process.getOutputStream, true, encoding)
  /**
   * Wrap stdout.
   */
  val sourceFromProcess = new BufferedReader(new InputStreamReader(process.getInputStream, encoding))

  /**
   * Always returns true and does not wait for the process to exit.
   */
  def shutdown() : Boolean = {
    process.destroy
    true
  }
}
