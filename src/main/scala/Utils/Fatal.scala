package Utils

/** Catchall exception for errors that are reasonably expected.
  * E.g. an error parsing or executing a job script should throw
  * a Fatal Exception. An error in my code should throw an 
  * assertion or NPE, Index exception, etc in order to have the 
  * full stack trace to debug with.
  */
case class Fatal(reason: String) extends Exception {
  /**
   * Without this override getMessage would be null, since no message reaches Exception.
   */
  override def getMessage: String = reason
}
