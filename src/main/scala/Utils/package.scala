package object Utils {
  
  import java.io.File
  
  //todo make more robust ('//' should do what?)
  class Path(path: String) {
    /**
     * An empty base yields just o, so "" / "x" is "x" with no leading separator.
     */
    def /(o: String) = if (path == "") o else path + File.separator + o

    def /(o: Any): String = /(o.toString)

    /**
     * Here the path itself is the format string.
     */
    def %(o: Any*): String = path format(o: _*)
  }

  implicit def s2path(s:String) = new Path(s)      
  
  implicit def s2cn(s: String) = new ConfigName(s)

  /** Opens fn for printing, creating its directory, runs block on it and closes it. */
  def withPrint[T](fn: String)(block: java.io.PrintStream => T): T = {
    Option(new File(fn).getParentFile).foreach(_.mkdirs())
    val p = new java.io.PrintStream(fn)
    try block(p) finally p.close()
  }

  def ConfigFile(fn: String) = new File(fn)

  /** Heads every job script: the script stops at its first failing command. */
  val scpHeader = "#!/bin/sh\nset -e\n"
}
