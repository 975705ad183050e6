/*
 * Implements the "basic" file attribute view on top of java.io.File. readAttributes builds a c
 * from File queries, and a(...) writes the modification time; both first call
 * path.getFileSystem().i().a on the path, the writer passing WRITE.
 */
package j$.desugar.sun.nio.fs;

import j$.nio.file.Path;
import j$.nio.file.attribute.BasicFileAttributes;
import j$.nio.file.attribute.FileTime;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public final class b implements j$.nio.file.attribute.d {
  public final Path a_2;

  public static final Set<String> b;

  static {
    Charset charset = q.a;
    b = new HashSet<String>(
        Arrays.asList(new String[] {
            "size", "creationTime", "lastAccessTime", "lastModifiedTime", "fileKey", "isDirectory", "isRegularFile", "isSymbolicLink", "isOther" }));
  }

  public b(Path path) {
    this.a_2 = path;
  }

  @Override
  public final String name() {
    return "basic";
  }

  @Override
  public final BasicFileAttributes readAttributes() throws IOException {
    Path path = this.a_2;
    path.getFileSystem().i().a(path);
    File file = path.toFile();
    long lastModified = file.lastModified();
    Objects.requireNonNull(TimeUnit.MILLISECONDS, "unit");
    FileTime lastModifiedTime = new FileTime(lastModified);
    boolean isRegularFile = file.isFile();
    boolean isDirectory = file.isDirectory();
    boolean isSymbolicLink = false;
    try {
      File resolved;
      // A parentless path is compared as-is; otherwise only the parent is canonicalised, so a link
      // in the last name component survives in resolved and shows up as a mismatch below.
      if (file.getParent() == null) {
        resolved = file;
      } else {
        File canonicalParent = file.getParentFile().getCanonicalFile();
        resolved = new File(canonicalParent, file.getName());
      }
      // A link's canonical path differs from its absolute path.
      isSymbolicLink = !resolved.getCanonicalFile().equals(resolved.getAbsoluteFile());
    } catch (IOException e) {}
    boolean isOther = !isRegularFile && !isDirectory && !isSymbolicLink;
    // File offers only a modification time, so that one FileTime is passed three times; size comes
    // from file.length() and the key from file.hashCode().
    return new c(lastModifiedTime, lastModifiedTime, lastModifiedTime, isRegularFile, isDirectory, isSymbolicLink, isOther, file.length(), file.hashCode());
  }

  @Override
  public final void a(FileTime lastModifiedTime, FileTime lastAccessTime, FileTime creationTime) throws IOException {
    // Returns without touching the file when neither modified nor access time is given;
    // creationTime is not read.
    if (lastModifiedTime == null && lastAccessTime == null)
      return;
    Path path = this.a_2;
    path.getFileSystem().i().a(path, j$.nio.file.a.WRITE);
    File file = path.toFile();
    TimeUnit unit = TimeUnit.MILLISECONDS;
    Objects.requireNonNull(unit, "unit");
    long millis;
    if (unit != null) {
      // unit is MILLISECONDS and non-null, so this branch runs and convert returns
      // lastModifiedTime.a unchanged.
      millis = unit.convert(lastModifiedTime.a, unit);
    } else {
      millis = unit.convert(lastModifiedTime.b.getEpochSecond(), TimeUnit.SECONDS);
      if (millis != Long.MIN_VALUE && millis != Long.MAX_VALUE) {
        long nanosPart = unit.convert(lastModifiedTime.b.b, TimeUnit.NANOSECONDS);
        // The sign test below is negative only when both addends share a sign the sum lacks, e.g.
        // Long.MAX_VALUE plus 1 wraps negative and is clamped to Long.MAX_VALUE.
        long sum = millis + nanosPart;
        // Saturate to the long range on overflow.
        millis = ((nanosPart ^ sum) & (millis ^ sum)) < 0L ? millis < 0L ? Long.MIN_VALUE : Long.MAX_VALUE : sum;
      }
    }
    // setLastModified reports failure by returning false, not by throwing, so that result becomes
    // an IOException naming the path.
    if (!file.setLastModified(millis))
      throw new IOException("File.setLastModified did not succeed on " + path);
  }
}
