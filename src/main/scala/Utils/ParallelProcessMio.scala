/*
 * Runs one processing step over several numbered input sets, each in its own subdirectory of the
 * step's directory, submitting jobs to a shared queue. File names, command lines, output streams
 * and parameter files are all resolved against the subdirectory for an input index. startM queues
 * the work for one set; collectM then reads its results, which collectorM returns paired with
 * metadata. The + operator joins two steps so they start, run and collect as one.
 */
package Utils

import scala.annotation.unchecked.uncheckedVariance

trait ParallelProcessMio[-I,-Mi,+O,+Mo] extends Processor {
  thisParallelProcess =>
  /**
   * Each pair holds one metadata value and the outputs that belong to it.
   */
  type collector[+T]=Vector[(T,Iterable[O @uncheckedVariance])]
  val Qfactory: JobQFactory

  def dir(inputIdx:Int):String=dir() / inputIdx
  def fn(inputIdx:Int,base:String):String=dir(inputIdx)/base
  /**
   * Joins with a literal "/" character instead of the `/` operator that fn uses.
   */
  def forwardFn(inputIdx:Int,base:String):String=dir(inputIdx) + "/" +base
  /**
   * With name "x", idx 2 and inputIdx 3 this gives "x-2-set-3".
   */
  def jobName(inputIdx:Int)=name+"-"+idx+"-set-"+inputIdx

  def command(inputIdx:Int, bin:String,files:String*) = { exe(bin)::files.map(fn(inputIdx,_)).toList }.mkString(" ")
  def forwardSlashCommand(inputIdx:Int, bin:String,files:String*) = { exe(bin)::files.map(forwardFn(inputIdx,_)).toList }.mkString(" ")
  def scriptCmd(inputIdx:Int, bin:String,files:String*) = { script(bin)::files.map(fn(inputIdx,_)).toList }.mkString(" ")

  //ios
  def getStream(inputIdx:Int,name:String):java.io.FileOutputStream = getStream(name,fn(inputIdx,_))
  def withStream[T](inputIdx:Int,name:String)(block: java.io.FileOutputStream=>T):T = withStream(name,fn(inputIdx,_))(block)
  def getPrintStream(inputIdx:Int,name:String,enc:String):java.io.PrintStream= getPrintStream(name,enc,fn(inputIdx,_))
  def getPrintStream(inputIdx:Int,name:String):java.io.PrintStream = getPrintStream(name,"UTF8",fn(inputIdx,_))
  def withPrintStream[T](inputIdx:Int,name:String,enc:String)(block: java.io.PrintStream => T ):T = withPrintStream(name,enc,fn(inputIdx,_))(block)
  def withPrintStream[T](inputIdx:Int,name:String)(block: java.io.PrintStream => T ):T = withPrintStream(name,"UTF8",fn(inputIdx,_))(block)
  //param file formats
  import scala.collection.mutable.Map
  def makeINI(inputIdx:Int,name:String,map:Map[String,(String,Arg[_]=>Any)]) = params.print(fn(inputIdx,name),map,"ini")
  def makeParams(inputIdx:Int,name:String,map:Map[String,(String,Arg[_]=>Any)]) = params.print(fn(inputIdx,name),map,"params")
  def makeCFG(inputIdx:Int,name:String,map:Map[String,(String,Arg[_]=>Any)]) = params.print(fn(inputIdx,name),map,"cfg")

  def run = q.run

  def startM(q:JobQ,in:Iterable[I],inputIdx:Int,meta:Mi)
  def collectorM(q:JobQ,in:Iterable[I],inputIdx:Int,meta:Mi):collector[Mo]
  /**
   * Picks the entry at position inputIdx, so the aggregate must be ordered by input index. With
   * three entries and inputIdx 1, the second pair supplies the inputs and the metadata.
   */
  def collectM(q:JobQ,aggregate:Vector[(Mi,Iterable[I])],inputIdx:Int)= collectorM(q,aggregate(inputIdx)._2,inputIdx,aggregate(inputIdx)._1)
  /* Combines two processes into one that starts, runs and collects both */
  def +(other:ParallelProcessMio[I @uncheckedVariance,Mi @uncheckedVariance,O @uncheckedVariance,Mo @uncheckedVariance]):Processor with ParallelProcessMio[I,Mi,O,Mo] = 
    new Processor with ParallelProcessMio[I,Mi,O,Mo] {
      override val Qfactory = thisParallelProcess.Qfactory
      override val log      = thisParallelProcess.log
      override val tmpdir   = thisParallelProcess.tmpdir
      override def toString = thisParallelProcess.toString+" + "+other.toString
      override def startM(q:JobQ,in:Iterable[I],inputIdx:Int,meta:Mi) { 
	// Each side gets its own queue, not the q argument, so jobs stay with the process that runs
	// them.
	thisParallelProcess.startM(thisParallelProcess.q,in,inputIdx,meta);
	other.startM(other.q,in,inputIdx,meta);
      }
      // collectM is overridden and never calls this, so reaching it is an error.
      override def collectorM(q:JobQ,in:Iterable[I],inputIdx:Int,meta:Mi):collector[Mo] = { throw new Fatal("Don't call this!") }
      override def collectM(q:JobQ,aggregate:Vector[(Mi,Iterable[I])],inputIdx:Int) = {
	val a = thisParallelProcess.collectM(thisParallelProcess.q,aggregate,inputIdx)
	val b = other.collectM(other.q,aggregate,inputIdx)
	// The results of this process come first, then those of the other.
	a++b
      }
      override def run {
	// Both queues run at once, and the call returns only after both have finished.
	Seq(thisParallelProcess,other).par.map(_.run)
      }
    }
  // Lazy, so the queue under dir()/"cjob" is built on first use.
  lazy val q=Qfactory.JobQ(dir()/"cjob",log)
}
