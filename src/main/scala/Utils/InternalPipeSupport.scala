/*
 * Higher-priority implicit conversions layered on IPSLowPriority. They lift functions over whole
 * groups of inputs, with or without incoming metadata, into aggregators that share the trait's
 * log, tmpdir and queue factory. They also turn a Composable into a per-element processor, and
 * turn such group functions into pipeline ends. Because this trait extends IPSLowPriority, Scala
 * chooses these conversions over the inherited ones when both fit.
 */
package Utils

import IPPPipeline.IPPPipeline._

import scala.sys.process._
import akka.pattern.ask

import scala.language.implicitConversions


trait InternalPipeSupport extends IPSLowPriority{
  implicit def liftIterable2P[I,Mi,O,Mo](f:(Mi,Iterable[I])=>(Mo,Iterable[O])) = new GeneralAggregatorMio[I,Mi,O,Mo] {
    val log = InternalPipeSupport.this.log
    val tmpdir = InternalPipeSupport.this.tmpdir
    val Qfactory = InternalPipeSupport.this.JobQMaker
    // No job queue is used for a plain function.
    override lazy val q = null
    def combineM(q:JobQ,aggregate:Vector[(Mi,Iterable[I])]):Vector[(Mo,Iterable[O])] = {
      // Calls f once per (metadata, inputs) group and keeps the group count, e.g.
      // Vector((m1,[a,b]),(m2,[c])) becomes Vector(f(m1,[a,b]), f(m2,[c])).
      aggregate.map { case (mi, ins) => f(mi, ins) }
    }
  }

  implicit def lift1Iterable2P[I,O,Mo](f:Iterable[I]=>(Mo,Iterable[O])) = new GeneralAggregatorMio[I,Null,O,Mo] {
    val log = InternalPipeSupport.this.log
    val tmpdir = InternalPipeSupport.this.tmpdir
    val Qfactory = InternalPipeSupport.this.JobQMaker
    // No job queue is used for a plain function.
    override lazy val q = null
    def combineM(q:JobQ,aggregate:Vector[(Null,Iterable[I])]):Vector[(Mo,Iterable[O])] = {
      // Incoming metadata is always Null here and is discarded, so f sees only the inputs.
      aggregate.map { case (_, ins) => f(ins) }
    }
  }

  // Lifts a Composable into a ParallelProcessMio.
  implicit def C2P(comp:Composable) : ParallelProcessMio[Any,Null,Any,Null] = {
    // Eta-expands doit into Any=>Any, so liftP applies doit to each element.
    liftP(comp.doit)
  }

  /**
   * The function receives all inputs of a group at once and supplies the output metadata itself.
   */
  implicit def F1MtoPipeLine[I,O,Mo](f : (Iterable[I])=>(Mo,Iterable[O])) : EndPipe[I,Null,O,Mo] = new EndPipe(f)
  implicit def F2toPipeLine[I,Mi,O,Mo](f : (Mi,Iterable[I])=>(Mo,Iterable[O])) : EndPipe[I,Mi,O,Mo] = new EndPipe(f)
}
