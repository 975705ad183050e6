/*
 * Shows the add-ons installed on one profile and lets the user install a new one by address or
 * remove an existing one. The composable watches the settings repository's profile list, narrowed
 * to `profileKey`, so its rows redraw whenever the stored profile changes. Install and remove both
 * run on the pane's coroutine scope and end in `updateAddons`. That function takes one snapshot of
 * the profile, applies a list transform, upserts the result and then, when a device token exists,
 * patches the profile's add-on addresses to the backend. A removal first passes through a confirm
 * card; `pendingRemove` holds the add-on until it is confirmed or cancelled.
 */
package app.selvivia.androidtv.ui.screens.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Text
import app.selvivia.androidtv.R
import app.selvivia.androidtv.SelviViaApplication
import app.selvivia.androidtv.data.AddonRepository
import app.selvivia.androidtv.data.UserSettingsRepositoryImpl
import app.selvivia.androidtv.domain.model.Addon
import app.selvivia.androidtv.domain.model.normalizeCacheKey
import app.selvivia.androidtv.network.BackendHttpClient
import app.selvivia.androidtv.network.ProfileUpdateRequest
import app.selvivia.androidtv.ui.components.GlassConfirmCard
import app.selvivia.androidtv.ui.shell.LocalShouldAutoFocus
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

/**
 * The add-ons of the profile [profileKey]: an address field with an install row, then one row per
 * installed add-on (a click asks to remove it). Installing reads the add-on's manifest; both
 * changes are stored on the profile and sent to the backend.
 */
@Composable
fun AddonsSettingsPane(
    profileKey: String,
    modifier: Modifier = Modifier,
    onBack: () -> Unit = {},
    focusIndex: Int = 0,
) {
    // The application object is cast to SelviViaApplication to reach its container, which supplies
    // the settings repository, the add-on repository and the backend client used below.
    val container = (LocalContext.current.applicationContext as SelviViaApplication).container
    val repository = container.userSettingsRepository
    // Keyed on profileKey so that switching profiles rebuilds the mapped flow. An unknown profile
    // reads as no add-ons, and so does the time before the first emission.
    val addons by remember(profileKey) {
        repository.profiles.map { list -> list.firstOrNull { it.profileKey == profileKey }?.addons.orEmpty() }
    }.collectAsState(initial = emptyList())
    val scope = rememberCoroutineScope()
    var url by remember { mutableStateOf("") }
    // True from the press of install until the install coroutine finishes, so a second press or
    // Done while the manifest is being read does nothing.
    var busy by remember { mutableStateOf(false) }
    // The install row's description; null hides it, and each new install attempt clears it.
    var error by remember { mutableStateOf<String?>(null) }
    // The add-on awaiting confirmation; non-null shows the confirm card.
    var pendingRemove by remember { mutableStateOf<Addon?>(null) }
    // Resolved during composition because stringResource cannot be called from the coroutine that
    // reports the failure.
    val failedText = stringResource(R.string.settings_addons_install_failed)
    val fieldRequester = remember { FocusRequester() }
    val shouldFocus = LocalShouldAutoFocus.current

    // Runs again whenever focusIndex changes. runCatching absorbs the exception requestFocus
    // throws when the requester is not yet attached to a composed field.
    LaunchedEffect(focusIndex, shouldFocus) {
        if (shouldFocus) runCatching { fieldRequester.requestFocus() }
    }
    // Shared by the keyboard's Done action and the install row. A blank address or a running
    // install is ignored. The address is trimmed before use but the field keeps the text as typed.
    val install: () -> Unit = {
        if (url.isNotBlank() && !busy) {
            busy = true
            error = null
            scope.launch {
                val result = installAddon(repository, container.addonRepository, container.backendHttpClient, profileKey, url.trim())
                busy = false
                // The field is cleared only on success, so a failed address stays editable next to
                // the error text.
                if (result.isSuccess) url = "" else error = failedText
            }
        }
    }

    // pendingRemove is cleared before the removal is launched, so the card closes at once. The
    // captured add-on is what gets removed, even if the list changes meanwhile.
    GlassConfirmCard(
        visible = pendingRemove != null,
        title = stringResource(R.string.settings_addons_remove_title),
        message = pendingRemove?.let { AddonRepository.displayName(it) }.orEmpty(),
        confirmText = stringResource(R.string.edit_profile_remove_button),
        cancelText = stringResource(R.string.action_cancel),
        onConfirm = {
            val addon = pendingRemove
            pendingRemove = null
            if (addon != null) scope.launch { removeAddon(repository, container.backendHttpClient, profileKey, addon) }
        },
        onCancel = { pendingRemove = null },
    )

    LazyColumn(modifier = modifier.fillMaxSize(), contentPadding = PaddingValues(32.dp)) {
        item { SettingSectionHeader(stringResource(R.string.settings_addons)) }
        item {
            BasicTextField(
                value = url,
                onValueChange = { url = it },
                singleLine = true,
                textStyle = TextStyle(color = Color.White),
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                keyboardActions = KeyboardActions(onDone = { install() }),
                decorationBox = { field ->
                    if (url.isEmpty()) Text(stringResource(R.string.settings_addons_url), color = Color.White.copy(alpha = 0.5f))
                    field()
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .background(Color.White.copy(alpha = 0.1f), RoundedCornerShape(8.dp))
                    .padding(16.dp)
                    .focusRequester(fieldRequester)
                    .testTag("addon_url"),
            )
        }
        item {
            SettingRow(
                title = stringResource(R.string.settings_addons_install),
                value = "",
                onClick = install,
                description = error,
                onMoveLeft = onBack,
            )
        }
        // With no add-ons, a hint row stands in for the list under the install row.
        if (addons.isEmpty()) {
            item { Text(stringResource(R.string.settings_addons_empty), modifier = Modifier.padding(16.dp)) }
        }
        // Each row is keyed by the add-on's address. installAddon keeps addresses unique by
        // replacing any entry with the same key, and clicking a row only asks for confirmation.
        addons.forEach { addon ->
            item(addon.url) {
                SettingRow(
                    title = AddonRepository.displayName(addon),
                    value = addon.version,
                    onClick = { pendingRemove = addon },
                    onMoveLeft = onBack,
                )
            }
        }
    }
}

/**
 * Reads the manifest at [url] and adds the add-on to the profile [profileKey] (an add-on already
 * installed under the same address is replaced), then sends the profile's add-on list to the
 * backend. A manifest that cannot be read leaves the profile unchanged.
 */
internal suspend fun installAddon(
    repository: UserSettingsRepositoryImpl,
    addonRepository: AddonRepository,
    httpClient: BackendHttpClient,
    profileKey: String,
    url: String,
): Result<Addon> {
    // The normalised key serves as the add-on's identity. It is the address the manifest is
    // fetched from, the value duplicates are matched on and what is sent to the backend.
    val key = normalizeCacheKey(url)
    // A failed manifest read returns that failure before anything is written. On success the
    // add-on is built from the manifest's id, name and version, plus its resources reduced to
    // their names.
    val addon = addonRepository.getManifest(Addon(key)).getOrElse { return Result.failure(it) }.let { manifest ->
        Addon(key, true, manifest.id, manifest.name, manifest.version, manifest.resources.map { it.name })
    }
    // The old entry is filtered out and the new one appended, so reinstalling moves it to the end.
    // For example, [A, B, C] with B reinstalled becomes [A, C, B].
    updateAddons(repository, httpClient, profileKey) { list -> list.filterNot { it.url == key } + addon }
    // Reported as success once the manifest is read, even if updateAddons found no such profile or
    // had no token to sync with.
    return Result.success(addon)
}

/** Removes [addon] from the profile [profileKey] and sends the remaining list to the backend. */
internal suspend fun removeAddon(
    repository: UserSettingsRepositoryImpl,
    httpClient: BackendHttpClient,
    profileKey: String,
    addon: Addon,
) = updateAddons(repository, httpClient, profileKey) { list -> list.filterNot { it.url == addon.url } }

/**
 * Reads the profile list once with first(), so the transform sees a snapshot; an unknown
 * profileKey returns without writing. The profile is saved locally before the backend call, so the
 * pane updates even when there is nothing to sync.
 */
private suspend fun updateAddons(
    repository: UserSettingsRepositoryImpl,
    httpClient: BackendHttpClient,
    profileKey: String,
    transform: (List<Addon>) -> List<Addon>,
) {
    val profile = repository.profiles.first().firstOrNull { it.profileKey == profileKey } ?: return
    val updated = profile.copy(addons = transform(profile.addons))
    repository.upsertProfile(updated)
    // The device token is read only after the local save. A null or empty token, or an empty
    // profileKey, skips the backend patch.
    val token = repository.deviceToken.first()
    if (!token.isNullOrEmpty() && profileKey.isNotEmpty()) {
        // Only the add-on addresses are sent, in list order, replacing the profile's add-on list
        // on the backend.
        httpClient.patchProfile(profileKey, token, ProfileUpdateRequest(addons = updated.addons.map { it.url }))
    }
}
