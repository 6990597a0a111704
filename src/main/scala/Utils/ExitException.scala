package Utils

/** Exception when the code needs to bail without an error
  */
case class ExitException(reason: String) extends Exception {
}
