package Utils

import java.io.PrintStream

/** Sets a program's parameters from its command line and config files. */
trait ArgHandler {
  var config = new Configuration

  /** The program's name: its object's class name. */
  def program: String = getClass.getSimpleName.stripSuffix("$")

  /**
   * Sets parameters from --NAME VALUE or --NAME=VALUE (NAME short, or long as Section_Name:key),
   * first reading the config files named with --config FILE. --help lists every parameter and ends
   * the program. Returns the other arguments, and writes the configuration to log().
   */
  def parseArgs(args: Array[String], log: () => PrintStream = () => new Log): Array[String] = {
    def help(): Nothing = {
      println(s"Usage: $program [--NAME VALUE | --NAME=VALUE | --config FILE]... [ARGUMENTS]")
      for ((section, params) <- config; (k, arg) <- params)
        println(s"  --${config.section2cmd(section)}:$k (${arg.rw.t}, now: $arg)\n        ${arg.help}")
      sys.exit(0)
    }
    val Pair = "--([^=]+)=(.*)".r
    val Name = "--(.+)".r
    def split(as: List[String]): List[Either[(String, String), String]] = as match {
      case Pair(k, v) :: rest => Left((k, v)) :: split(rest)
      case "--help" :: _ => help()
      case Name(k) :: v :: rest => Left((k, v)) :: split(rest)
      case a :: rest => Right(a) :: split(rest)
      case Nil => Nil
    }
    val parts = split(args.toList)
    for (Left(("config", fn)) <- parts) config.readSettings(fn)
    for (Left((k, v)) <- parts if k != "config") config(k) = v
    config.print(log())
    parts.collect { case Right(a) => a }.toArray
  }
}
