package Utils

/** A processor of single items, whatever their meta, which it passes on. */
trait Composable extends ComposableMio[Any, Any, Any, Any] {
  def doit(input: Any): Any
  def doitM(input: Any, meta: Any): Any = doit(input)
  def doM(meta: Any): Any = meta
  var defaultMi: Any = null
}
