/*
 * Pairs a name with a by-name value, so evaluation waits until the resulting ConfigValue is read.
 */
package Utils

class ConfigName(val name: String) {
  def -->(value: => Any) = new ConfigValue(name, () => value.toString)
}
