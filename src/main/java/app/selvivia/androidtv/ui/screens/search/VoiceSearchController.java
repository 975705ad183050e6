package app.selvivia.androidtv.ui.screens.search;

/**
 * Voice-search wiring carried across the Search screen composable tree.
 *
 * `available` — whether voice search can be used.
 *
 * `isListeningProvider` — a no-arg lambda, not a value, reporting whether
 * listening is in progress.
 *
 * `rmsLevelProvider` — also a lambda, reporting the current input level.
 *
 * `onStart` — begins listening.
 *
 * `onCancel` — ends the current listening session.
 */
public final class VoiceSearchController {
	public final boolean available;
	/**
	 * The providers are called each time they are read, so readers get the current listening state
	 * and level, not a snapshot.
	 */
	public final VoiceSearchKt$$ExternalSyntheticLambda3 isListeningProvider;
	public final VoiceSearchKt$$ExternalSyntheticLambda3 rmsLevelProvider;
	public final VoiceSearchKt$$ExternalSyntheticLambda5 onStart;
	public final VoiceSearchKt$$ExternalSyntheticLambda1 onCancel;

	// The callback parameter is accepted but not stored.
	public VoiceSearchController(boolean available, VoiceSearchKt$$ExternalSyntheticLambda3 isListeningProvider,
			VoiceSearchKt$$ExternalSyntheticLambda3 rmsLevelProvider, VoiceSearchKt$$ExternalSyntheticLambda5 onStart,
			VoiceSearchKt$$ExternalSyntheticLambda6 callback, VoiceSearchKt$$ExternalSyntheticLambda1 onCancel) {
		// All fields are final, so any live state comes only from the lambdas.
		this.available = available;
		this.isListeningProvider = isListeningProvider;
		this.rmsLevelProvider = rmsLevelProvider;
		this.onStart = onStart;
		// onCancel comes from the last constructor argument, not the fifth.
		this.onCancel = onCancel;
	}
}
