/*
 * Implicit conversions that let plain functions stand in for pipeline processors and pipeline
 * ends, so that a function can be used directly where a processor is expected. The lifted
 * processors take log, tmpdir and the queue factory from the enclosing trait, and use no job
 * queue. InternalPipeSupport extends this trait, so Scala prefers its conversions when both apply.
 */
package Utils

import IPPPipeline.IPPPipeline._

import scala.sys.process._
import akka.pattern.ask

import scala.language.implicitConversions

trait IPSLowPriority extends RunLockGenerator with JobQContainer {
  var logfn:String = null
  /**
   * Builds a new Log from the current logfn on every access; set logfn before lifting, since
   * lifted processors keep the Log made at that moment.
   */
  def log = new Log(logfn)
  implicit def liftP[I,O](f:I=>O) : ParallelProcessMio[I,Null,O,Null] = new Processor() with ParallelProcessMio[I,Null,O,Null]{
    val log = IPSLowPriority.this.log
    val tmpdir = IPSLowPriority.this.tmpdir
    val Qfactory = IPSLowPriority.this.JobQMaker
    // No job queue is used for a plain function.
    override lazy val q = null
    def startM(q:JobQ,in:Iterable[I], inputIdx:Int, meta:Null) = {}
    // Nothing is started in advance; all inputs become one group with null metadata, e.g. f = _*2
    // on [1,2,3] gives Vector((null, [2,4,6])).
    def collectorM(q:JobQ,ins:Iterable[I], inputIdx:Int, meta:Null) : Vector[(Null,Iterable[O])] = {
      Vector((null,ins.map(f)))
    }
  }
  implicit def liftC(f:Any=> Any) : Composable = new Processor() with Composable{
    val log = IPSLowPriority.this.log
    val tmpdir = IPSLowPriority.this.tmpdir
    def doit(input:Any):Any= f(input)
  }

  implicit def toPipeLine[I,Mi,O,Mo](proc : ParallelProcessMio[I,Mi,O,Mo]) : EndPipe[I,Mi,O,Mo] = new EndPipe[I,Mi,O,Mo](proc)
  /**
   * Goes through liftP, so the pipeline end gets the same queue-free processor.
   */
  implicit def F1toPipeLine[I,O](f : I=>O) : EndPipe[I,Null,O,Null] = new EndPipe[I,Null,O,Null](liftP[I,O](f))
}
