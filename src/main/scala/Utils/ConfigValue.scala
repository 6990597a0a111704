/*
 * Holds a name and a thunk that reruns on every read of value; fmt joins name, separator and
 * current value with spaces.
 */
package Utils

class ConfigValue(val name: String, val _value: () => String) {
  def value = _value()
  def fmt(sep: String) = "%s %s %s" % (name, sep, value)
}

object ConfigValue {
  def apply(name: String, value: => Any) = new ConfigValue(name, () => value.toString)
}
