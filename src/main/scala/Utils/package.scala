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
}
