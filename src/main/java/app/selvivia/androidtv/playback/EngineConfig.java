/*
 * Immutable value holding six boolean flags used to build the player engine. Equality compares
 * exactly these six fields. The hash folds them with the usual multiplier of 31, and a constant
 * false is folded in between pcmOnlyFallback and stereoOutput.
 */
package app.selvivia.androidtv.playback;

/**
 * Flags that shape how the player engine is built. The `preferFfmpegAudio` entry is fixed
 * to false and only appears in [toString] and [hashCode].
 */
public final class EngineConfig {
  public final boolean mapDv7ToHevc;
  public final boolean tunnelingEnabled;
  public final boolean stripHdr10Plus;
  public final boolean audioTranscodeActive;
  public final boolean pcmOnlyFallback;
  public final boolean stereoOutput;

  /**
   * The constructor parameters come in the same order that toString and hashCode use, minus the
   * constant entry.
   */
  public EngineConfig(boolean mapDv7ToHevc, boolean tunnelingEnabled, boolean stripHdr10Plus,
          boolean audioTranscodeActive, boolean pcmOnlyFallback, boolean stereoOutput) {
    super();
    this.mapDv7ToHevc = mapDv7ToHevc;
    this.tunnelingEnabled = tunnelingEnabled;
    this.stripHdr10Plus = stripHdr10Plus;
    this.audioTranscodeActive = audioTranscodeActive;
    this.pcmOnlyFallback = pcmOnlyFallback;
    this.stereoOutput = stereoOutput;
  }

  @Override
  public String toString() {
    return "EngineConfig(mapDv7ToHevc=" + this.mapDv7ToHevc + ", tunnelingEnabled=" + this.tunnelingEnabled + ", stripHdr10Plus=" + this.stripHdr10Plus + ", audioTranscodeActive=" + this.audioTranscodeActive + ", pcmOnlyFallback=" + this.pcmOnlyFallback + ", preferFfmpegAudio=false, stereoOutput=" + this.stereoOutput + ")";
  }

  @Override
  public int hashCode() {
    // Removing or moving the constant false slot would change every hash value, because it shifts
    // the weight of stereoOutput.
    return (((((Boolean.hashCode(this.mapDv7ToHevc) * 31 + Boolean.hashCode(this.tunnelingEnabled)) * 31 + Boolean.hashCode(this.stripHdr10Plus)) * 31 + Boolean.hashCode(this.audioTranscodeActive)) * 31 + Boolean.hashCode(this.pcmOnlyFallback)) * 31 + Boolean.hashCode(false)) * 31 + Boolean.hashCode(this.stereoOutput);
  }

  @Override
  public boolean equals(Object o) {
    if (this != o) {
      if (o instanceof EngineConfig) {
        EngineConfig other = (EngineConfig) o;
        // The check uses the same six fields as hashCode, so equal configs always produce equal
        // hashes.
        if (this.mapDv7ToHevc == other.mapDv7ToHevc && this.tunnelingEnabled == other.tunnelingEnabled && this.stripHdr10Plus == other.stripHdr10Plus && this.audioTranscodeActive == other.audioTranscodeActive && this.pcmOnlyFallback == other.pcmOnlyFallback && this.stereoOutput == other.stereoOutput) {
          return true;
        }
      }
      return false;
    }
    return true;
  }
}
