package app.selvivia.androidtv.playback;

import app.selvivia.androidtv.domain.model.LastStream;

/**
 * Save inputs that supply neither a next-episode stream nor a threshold ceiling.
 */
public final class NoSaveInputs implements ProgressSaveInputs {
  /**
   * Both instances return null from every method, but equality is identity, so they are not equal
   * to each other.
   */
  public static final NoSaveInputs INSTANCE = new NoSaveInputs();
  public static final NoSaveInputs SECONDARY_INSTANCE = new NoSaveInputs();

  @Override
  public Long thresholdCeilingSec() {
    return null;
  }

  @Override
  public LastStream nextEpisodeLastStream() {
    return null;
  }
}
