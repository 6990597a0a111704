package Utils

import java.io.{File, RandomAccessFile}
import java.nio.channels.{FileLock, OverlappingFileLockException}

import Utils.Implicits._

/** Holds a lock in tmpdir for the rest of the run, so that two runs never share one tmpdir. */
trait RunLockGenerator {
  var tmpdir = Arg("tmp", "Directory for temporary files", ArgRW.readString)
  private var runLock: FileLock = null

  def setupRunLock(): Unit = {
    new File(tmpdir.s).mkdirs()
    val channel = new RandomAccessFile(tmpdir.s / "run.lock", "rw").getChannel
    runLock = try channel.tryLock() catch { case _: OverlappingFileLockException => null }
    if (runLock == null) throw Fatal(s"Another run holds the lock on tmpdir (${tmpdir.s})")
  }
}
