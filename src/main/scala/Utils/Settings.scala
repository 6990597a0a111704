/*
 * One parsed config section: its name and raw key-value strings.
 */
package Utils

import scala.collection.mutable.Map

case class Settings(section: String, settings: Map[String,String])
