/*
 * Gives subclasses a main entry point: arguments pass through parseArgs, then setupRunLock is
 * called, and only then does run receive the parsed arguments.
 */
package Utils
import scala.collection.parallel._
import scala.concurrent._
import scala.concurrent.duration._
import ExecutionContext.Implicits.global
 
trait InternalPipeRunner[T] extends InternalPipeSupport {
  def run(args: Array[String]): T
   
  def ep(args: Array[String]): T = {
    val parsed_args = parseArgs(args, ()=>log)
    setupRunLock()
    run(parsed_args)
  }
  def main(args: Array[String]):Unit = ep(args)

  
}
