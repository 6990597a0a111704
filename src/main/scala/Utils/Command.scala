package Utils

import scala.io.Source

/** One shell command line of a job. */
class Command(line: String) {
  @volatile var process: Process = null

  def toSH: String = line + "\n"
  def toMake: String = "\t" + line.replace("$", "$$") + "\n"

  /** Runs the line with /bin/sh -c in the working directory, its output to log; gives its exit code. */
  def run(log: Log): Int = {
    process = new ProcessBuilder("/bin/sh", "-c", line).redirectErrorStream(true).start()
    Source.fromInputStream(process.getInputStream).getLines.foreach(log.println)
    process.waitFor()
  }
}
