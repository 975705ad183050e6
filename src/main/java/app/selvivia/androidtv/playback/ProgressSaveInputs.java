package app.selvivia.androidtv.playback;

import app.selvivia.androidtv.domain.model.LastStream;

/**
 * Inputs a progress save needs beyond the player's own position.
 */
public interface ProgressSaveInputs {
  /**
   * The next episode's stream, or null when there is none.
   */
  LastStream nextEpisodeLastStream();

  /**
   * Optional ceiling in seconds for the saved position; null when there is none.
   */
  Long thresholdCeilingSec();
}
