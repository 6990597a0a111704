package Utils

import scala.collection.mutable.{Map,LinkedHashMap,ListBuffer}
import java.io.PrintStream

/** Representation of the configuration. This is a Map with
  * Section names mapping to Params (which is basically a map
  * of String -> Arg[_]). The Arg case class contains a) a getter
  * for the value, b) a setter for the value, and c) a reader
  * to convert from a string to T and a writer to go the other
  * way. Providing the reader/writer for each type allows us 
  * to be agnostic as to the actual underlying types that we
  * have.
  * Along with the Map interface, a Configuration contains 
  * a method to (re)load the config from a file, and to write
  * it back out.
  */
class Configuration extends Iterable[(String, Params[Arg[_]])]  with SettingsReader {
  val SharedSection = "Shared Parameters"

  /** The underlying list of sections
    */
  val sections = LinkedHashMap[String, Params[Arg[_]]]()

  /** Mapping from the short name (without a section prefix)
    * to the long name (with a section prefix).
    */
  lazy val shortnames: Map[String, List[(String, String)]] = shortindex 

  /** Loop through and process the index once
    */
  def shortindex() : Map[String, List[(String,String)]] = {
    val ret = LinkedHashMap[String, ListBuffer[(String,String)]]()
    // A key found in several sections maps to all of them in section order: "seed" in A and B
    // gives List((A,seed), (B,seed)).
    for ( (section, params) <- sections ; (k, v) <- params ) 
      ret.getOrElseUpdate(k, ListBuffer()) += ((section, k))

    for ( (k, lb) <- ret) yield (k, lb.toList)
  }

  /** Convert from a command-line safe section name to the 
    * real section name
    */
  def cmd2section(cmd: String) = cmd.replaceAll("_"," ")
  /** Convert from a real section name to a command-line
    * safe version
    */
  def section2cmd(section: String) = section.replaceAll(" ", "_")

  /**
   * The section part is everything before the last colon and must hold no '.'. "Run_Opts:seed"
   * normalizes to ("Run Opts", "seed"), and a name that fails to match is treated as short.
   */
  val Long = "^([^.]+):+(.*)".r
  /** Normalize a short or long name into the corresponding
    * section name and parameter key.
    */
  def normalize(shortorlong: String) : List[(String, String)] = {
    shortorlong match {
      case Long(section, k) => List( (cmd2section(section), k) )
      // Throws for an unknown short name, so callers check isDefinedAt first.
      case x => shortnames(x)
    }
  }

  /** iterator implementation so that we are an iterable
    */
  def iterator = sections.iterator

  /** Return the section names.
    */
  def keys = sections.keys

  /** Add a section to the configuration directly.
    */
  def +(sp: (String, Params[Arg[_]])) : this.type = { sections += sp ; return this }

  /** Test for a parameter, either by section and key, or by 
    * short/long name.
    */
  def isDefinedAt(section: String, k: String) : Boolean = 
    sections.isDefinedAt(section) && sections(section).isDefinedAt(k)
  def isDefinedAt(shortorlong: String) : Boolean = shortorlong match {
    case Long(section, k) => isDefinedAt(cmd2section(section), k)
    case x => shortnames.isDefinedAt(x)
  }

  /** Get a parameter, either by section and key, or by 
    * short/long name.
    */
  def apply(section: String, k: String) : Arg[_] = sections(section)(k)
  def apply(shortorlong: String) : List[Arg[_]] = {
    assert( isDefinedAt(shortorlong), s"Can't find parameter: ${shortorlong}" )
    normalize(shortorlong) map { case (section, k) => apply(section, k) }
  }

  /** Update a section to a new value (replacing the old completely)
    */
  def update(section: String, params: Params[Arg[_]]) {
    // '_' would not survive the space/underscore mapping of section2cmd and cmd2section. A '.'
    // would stop Long from matching.
    assert( !(section matches ".*[_.].*"),  s"section name cannot have '_' or '.' characters: ${section}")
    sections(section) = params
  }

  /** Update a specific (section, param) directly with a string value.
    */
  def update(section: String, param: String, value: String) {
    assert( isDefinedAt(section, param), s"Cannot find Section (${section}) or parameter (${param})" )
    try {
      // Only these two exceptions become Fatal; any other propagates unchanged.
      sections(section)(param) << value
    } catch { 
      case iv: IllegalValue => throw Fatal(s"Can't set parameter (${param}, type: ${sections(section)(param).rw.t}) to (${value}) because the this value is invalid!")
      case e: java.lang.NumberFormatException => throw Fatal(s"Can't convert (${value}) to parameter (${param}, type: ${sections(section)(param).rw.t})")
    }
  }

  /** Update a param with a short or long name. If a short name, 
    * it will update all matching names.
    */
  def update(shortorlong: String, value: String) {
    assert(isDefinedAt(shortorlong), s"Can't find parameter: ${shortorlong}")
    // A short name updates every section that has that key.
    for ( (section, param) <- normalize(shortorlong) ) {
      update(section, param, value)
    }
  }

  /** Read a config file from disk. Update existing parameters
    * with the read values. This calls the parser defined in
    * SettingsReader, which is where the parsing work actually
    * gets done.
    */
  def readSettings(fn: String) {
    assert( ConfigFile(fn).exists, s"The config file (${fn}) doesn't exist")
    assert( ConfigFile(fn).canRead, s"The config file (${fn}) isn't readable")

    val f = new java.io.FileReader(fn)
    // The reader is closed even when parsing fails.
    val config = try {
      read(f)
    } finally {
      f.close
    }

    // Put the shared section last so that it 
    // 1) is the authoritative source of the value, and
    // 2) overwrites any section-specific values
    for ( Settings(section, settings) <- config 
      if section != SharedSection ; 
      (k,v) <- settings) {
      // Each key must already be defined, so a file cannot add new parameters.
      this(section, k) = v
    }
    for ( Settings(section, settings) <- config 
      if section == SharedSection ; 
      (k,v) <- settings) {
      // Shared keys may be short or long. A short one sets every section holding it.
      this(k) = v
    }
  }

  /** Write the configuration to a PrintStream. If a comment set
    * is provided, comment out those sections (starting with the
    * default section). An override configuration can be provided 
    * and those values will be used instead of the values in 
    * this configuration (good for temporarily overriding defaults
    * on the command line without changing anything).
    * The idea is that this output will be written to the file
    * that we just read from, but could be used for other things.
    */
  def print(p: PrintStream, comment: Set[String] = Set[String](), overrides: Configuration = new Configuration()) {
    def sectioner(sname: String, comment: String = "", pre: String = "", stream: PrintStream) {
      stream.println()
      stream.println(s"${pre}[${sname}]${comment}")
    }
    // A '#' in a value is written as "\#", which SettingsReader reads back as '#'.
    def escape(value: String) = value.replace("#", "\\#")
    p.println("# Begin Configuration")
    // Pad is 20 spaces plus the longest of SharedSection and every short key, so trailing "#"
    // comments line up in one column.
    val longest = " "*20 + shortnames.keys.foldLeft(SharedSection) { (a,b) => if (a.length > b.length) a else b }
    val pad=longest.replaceAll(".", " ")
    // The +2 accounts for the brackets around the section name.
    sectioner(SharedSection, pad.substring(SharedSection.length+2) + "# These settings take precidence over the section-specific settings below", stream=p)
    // Here `section` is a short key. Only keys found in several sections are listed, live when all
    // values agree and commented out otherwise.
    for ( (section, sps) <- shortnames if sps.size > 1) {
      val values = sps.map { case (section, k) => escape(this(section, k).toString) }
      val valset = values.distinct
      val pre = if (valset.size == 1) {
          // math.min keeps the index in range when the text outgrows the pad, leaving no padding.
          s"${section}: ${valset.head}${pad.substring(math.min(section.length+2+valset.head.length, pad.length))}"
        } else {
          s"# ${section}: ${pad.substring(math.min(section.length+4, pad.length))}"
        }
      // Wrapped at 80 columns. Continuation lines get pre-width spaces, "#" and 7 spaces, so they
      // line up after "# sets: ".
      val sets = org.apache.commons.lang.WordUtils.wrap(sps.map { case (section, v) => s"${section2cmd(section)}:${v} (${this(section,v)})" }.mkString(", "), 80).split("\\n+")
      val spacer1 = " " * pre.length
      val spacer2 = " " * 7
      p.println(s"${pre}# sets: ${sets(0)}")
      for ( i <- 1 until sets.length ) {
        p.println(s"${spacer1}#${spacer2}${sets(i)}")
      }
    }
    for ( (section, params) <- sections ) {
      val pre = if (comment(section)) "# " else ""
      sectioner(section, pre=pre, stream=p)
      // An override section replaces the whole section, so its keys alone are printed.
      val source = if (overrides.sections.isDefinedAt(section)) overrides.sections(section) else params
      for ( (key, arg) <- source ) {
        val text = escape(arg.toString())
        // Multi-line values go in braces, the form SettingsReader reads back, each line behind the
        // section's prefix. (?s) lets .* cross the other newlines.
        val value = if (text matches "(?s).*\\n.*") {
          s"{\n${pre}${text.replace("\n", "\n" + pre)}\n${pre}}\n"
        } else {
          text
        }
        p.println(s"${pre}${key}: ${value}")
      }
    }
    p.println()
    p.println("# End Configuration")
  }

  /** Write a config file to disk. See notes on the print
    * method.
    */
  def write(fn: String, comment: Set[String] = Set[String](), overrides: Configuration = new Configuration()) = { withPrint(fn)(print(_, comment, overrides)) ; fn}
}
