/*
 * Exception whose message is its reason; Configuration.update rethrows it as Fatal.
 */
package Utils

case class IllegalValue(reason: String) extends Exception {
  override def getMessage: String = reason
}
