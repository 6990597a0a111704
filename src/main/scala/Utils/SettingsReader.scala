/*
 * Parses text made of bracketed section headers, each followed by key/value lines, into one
 * Settings per section; a value is either the rest of its line or a brace block whose lines are
 * joined with newlines.
 */
package Utils

import scala.util.parsing.combinator._
import scala.collection.mutable.HashMap

trait SettingsReader extends RegexParsers {
  /**
   * An unescaped '#' starts a comment that runs to end of line, while "\#" stays literal. Newlines
   * are not whitespace, so EOL is matched explicitly.
   */
  override val whiteSpace = """([\t ]*(?<!\\)#[^\n\r]*|[\t ]+)""".r
  def EOL = rep(regex("[\\n\\r]+".r))
  def sectName: Parser[String] = "[" ~> regex("[^\\]]+".r) <~ "]" <~ opt(EOL)
  def sect: Parser[Settings] = opt(EOL) ~> sectName ~ settings <~ opt(EOL) ^^ {
    // When a key repeats within a section, the later value replaces the earlier one in the map.
    case name ~ entries => Settings(name, HashMap(entries: _*))
  }
  def sects = rep(sect)

  def vl = regex("(?m)([^\\n\\r#]|(?<=\\\\)#)*".r) <~ opt(EOL) ^^ {_.replaceAll("\\\\#", "#").trim}
  /**
   * Excluding '}' lets the closing brace end a block value; "{ a\n b }" yields "a\nb".
   */
  def vlcont = regex("(?m)([^\\n\\r#}]|(?<=\\\\)#)+".r) <~ opt(EOL) ^^ {_.replaceAll("\\\\#", "#").trim}
  def value: Parser[String] = (
    "{" ~ opt(EOL)  ~> rep1(vlcont) <~ "}" <~ opt(EOL) ^^ {_.mkString("\n")}
    | vl 
  )

  /**
   * The key runs up to the first ':' or '='; "k = v" yields ("k", "v").
   */
  def setting = opt(EOL) ~> (regex("([^:=\\s#]|(?<=\\\\)#)+".r) <~ regex("(:|=)".r)) ~ value ^^ {
    case k ~ v => (k,v)
  }
  def settings = rep(setting)

  def read(stream: java.io.Reader): List[Settings] = parseAll(sects, stream) match {
    case Success(result, _) => result
    case e => { assert(false, s"Parse error: $e") ; null }
  }
}
