/*
 * Tracks the permissions that onboarding asks for. The "settings" preferences remember skipped
 * permissions, terms acceptance and whether a request was made. getMissingPermissions builds the
 * required list, which is longer when the BLE notifications flag is set, and removes the skipped
 * ones; groupPermissions then splits such a list into request groups in a fixed order. "event" is
 * an entry in these lists and is not an Android permission.
 */
package com.selrodor.live.utils.media;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;

import com.selrodor.live.BoolResourceIds;
import com.selrodor.live.broadcast.CUEBroadcastLifecycle;
import com.selrodor.live.utils.SupportFragmentUtils;
import com.selrodor.live.utils.ValueUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PermissionState {

    private static final String[] BASE_PERMISSIONS =
            new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Same as BASE_PERMISSIONS plus fine location, and used when BLE notifications are on.
     */
    private static final String[] LOCATION_PERMISSIONS =
            new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION};

    /**
     * Sets the order in which groups are requested; camera and storage are asked for together. A
     * group is emitted with all of its members even when only one of them is missing.
     */
    private static final String[][] PERMISSION_GROUPS =
            new String[][]{
                    {"event"},
                    {Manifest.permission.RECORD_AUDIO},
                    {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    {Manifest.permission.ACCESS_FINE_LOCATION}
            };

    public static final HashSet<String> ALWAYS_GRANTED = new HashSet<>(1);

    /**
     * Marks which entries count as required. Fine location is optional, and a permission absent
     * from this map counts as not required.
     */
    private static final Map<String, Boolean> PERMISSION_REQUIRED = new HashMap<>(LOCATION_PERMISSIONS.length);

    static {
        ALWAYS_GRANTED.add("event");

        PERMISSION_REQUIRED.put("event", true);
        PERMISSION_REQUIRED.put(Manifest.permission.RECORD_AUDIO, true);
        PERMISSION_REQUIRED.put(Manifest.permission.CAMERA, true);
        PERMISSION_REQUIRED.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        PERMISSION_REQUIRED.put(Manifest.permission.ACCESS_FINE_LOCATION, false);
    }

    private final Context context;
    private final SharedPreferences preferences;

    private PermissionState(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public static PermissionState create(Context context) {
        return new PermissionState(context);
    }

    /**
     * True when any member is marked TRUE in PERMISSION_REQUIRED; no system permission check
     * happens here. The camera group gives true and the location group gives false. The identity
     * compare works because an autoboxed true is Boolean.TRUE.
     */
    private static boolean anyGranted(String[] permissions) {
        boolean anyGranted = false;
        for (String permission : permissions) {
            if (PERMISSION_REQUIRED.get(permission) == Boolean.TRUE) {
                anyGranted = true;
                break;
            }
        }
        return anyGranted;
    }

    // Required permissions that should be requested from the User. This does not include permissions
    // user has explicitly denied.
    public String[] getMissingPermissions(Context context) {
        // The BLE resource flag decides both the base list and whether CUEBroadcastLifecycle adds
        // its own permissions.
        boolean needsBle = context.getResources().getBoolean(BoolResourceIds.cue_ble_notifications);
        String[] blePermissions = needsBle ? new CUEBroadcastLifecycle(context).getPermissions() : new String[0];
        String[] required = ValueUtils.concatArrays(needsBle ? LOCATION_PERMISSIONS : BASE_PERMISSIONS, blePermissions);
        Set<String> skipped = getSkippedPermissions();

        if (skipped.isEmpty()) {
            return required;
        }

        List<String> missing = new ArrayList<>(required.length);
        for (String permission : required) {
            if (!skipped.contains(permission)) {
                missing.add(permission);
            }
        }

        String[] permissions = new String[missing.size()];
        missing.toArray(permissions);
        return permissions;
    }

    /**
     * The set returned by getStringSet must not be modified; it is only read here.
     */
    private Set<String> getSkippedPermissions() {
        return preferences.getStringSet("pref:skipped_permissions", Collections.<String>emptySet());
    }

    /**
     * Replaces the stored set as a whole instead of adding to it.
     */
    public void setSkippedPermissions(String[] skippedPermissions) {
        preferences.edit().putStringSet("pref:skipped_permissions", new HashSet<>(Arrays.asList(skippedPermissions))).apply();
    }

    public boolean isTermsAccepted() {
        return preferences.getBoolean("pref:terms", false);
    }

    /**
     * True once onboarding has requested the permissions (see {@link #setRequested()}).
     */
    public boolean hasRequested() {
        return preferences.getBoolean("pref:requested", false);
    }

    /**
     * Recorded by onboarding when it requests permissions.
     */
    public void setRequested() {
        preferences.edit().putBoolean("pref:requested", true).apply();
    }

    /**
     * Checks only the non-skipped required permissions, so a permission the user skipped does not
     * make this false.
     */
    public boolean isPermissionsGranted() {
        String[] missingPermissions = getMissingPermissions(context);
        return SupportFragmentUtils.checkPermissions(context, missingPermissions) == null;
    }

    /**
     * An empty or null input gives no groups; otherwise the "event" group always comes first.
     */
    public PermissionArgs[] groupPermissions(String[] missingPermissions) {
        if (missingPermissions == null || missingPermissions.length == 0) {
            return new PermissionArgs[0];
        }

        Set<String> remainingPermissions = new HashSet<>(Arrays.asList(missingPermissions));
        List<PermissionArgs> permissionsArgs = new ArrayList<>(PERMISSION_GROUPS.length);

        for (String[] permissions : PERMISSION_GROUPS) {
            boolean groupRequested = false;

            for (String permission : permissions) {
                // The "event" group is added whether or not it was in the input.
                if (ALWAYS_GRANTED.contains(permission)) {
                    permissionsArgs.add(new PermissionArgs(permissions));
                } else {
                    // groupRequested stops a group from being added twice when several of its
                    // members are missing. Every known permission is removed from the remaining
                    // set either way.
                    if (!groupRequested && remainingPermissions.contains(permission)) {
                        permissionsArgs.add(new PermissionArgs(permissions));
                        groupRequested = true;
                    }
                    remainingPermissions.remove(permission);
                }
            }
        }

        // Permissions outside the known groups join the last group
        if (!remainingPermissions.isEmpty()) {
            // Leftovers are merged into the last group: {RECORD_AUDIO, ACCESS_FINE_LOCATION, X}
            // gives event, audio, then {ACCESS_FINE_LOCATION, X}. The list is never empty here
            // because the event group was added.
            PermissionArgs lastGroup = permissionsArgs.remove(permissionsArgs.size() - 1);
            String[] permissions = new String[remainingPermissions.size()];
            remainingPermissions.toArray(permissions);
            permissions = ValueUtils.concatArrays(lastGroup.permissions, permissions);
            permissionsArgs.add(new PermissionArgs(permissions));
        }

        PermissionArgs[] permissionArgs = new PermissionArgs[permissionsArgs.size()];
        permissionsArgs.toArray(permissionArgs);
        return permissionArgs;
    }

    /**
     * An inner class, so each instance belongs to a PermissionState, and only PermissionState can
     * create one. permissions holds the group array itself rather than a copy, so callers must not
     * write into it.
     */
    public class PermissionArgs {
        public final boolean granted;
        public final String[] permissions;

        private PermissionArgs(String[] permissions) {
            this.granted = anyGranted(permissions);
            this.permissions = permissions;
        }
    }
}
