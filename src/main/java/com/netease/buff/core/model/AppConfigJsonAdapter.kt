/*
 * Converts AppConfig between JSON and objects with Moshi, reading version, steam_blocked and
 * app_global_config as required values and notification as an optional one. fromJson records in an
 * int bitmask whether notification appeared. When it did, fromJson calls the AppConfig constructor
 * directly; when it did not, it calls a defaults constructor found by reflection, so AppConfig
 * supplies its own default. That constructor is looked up on first need and kept in constructorRef
 * for later calls. toJson writes all four properties under their JSON keys.
 */
package com.netease.buff.core.model

import com.netease.buff.core.model.config.AppVersion
import com.netease.buff.core.model.config.LaunchPopupDialogConfig
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class AppConfigJsonAdapter(moshi: Moshi) : JsonAdapter<AppConfig>() {
    private val options: JsonReader.Options = JsonReader.Options.of("version",
            "steam_blocked",
            "app_global_config",
            "notification")


    private val versionAdapter: JsonAdapter<AppVersion> =
            moshi.adapter<AppVersion>(AppVersion::class.java, emptySet(), "version")

    /**
     * Uses the primitive boolean type, matching the java.lang.Boolean.TYPE parameter declared in
     * the reflective constructor lookup below.
     */
    private val steamBlockedAdapter: JsonAdapter<Boolean> =
            moshi.adapter<Boolean>(java.lang.Boolean.TYPE, emptySet(), "steamBlocked")


    private val appDataConfigAdapter: JsonAdapter<AppDataConfig> =
            moshi.adapter<AppDataConfig>(AppDataConfig::class.java, emptySet(), "appDataConfig")


    private val launchPopupDialogConfigAdapter: JsonAdapter<LaunchPopupDialogConfig> =
            moshi.adapter<LaunchPopupDialogConfig>(LaunchPopupDialogConfig::class.java,
                    emptySet(), "launchPopupDialogConfig")


    /**
     * Written after the first reflective lookup and read on later calls; volatile makes the stored
     * reference visible across threads.
     */
    @Volatile
    private var constructorRef: Constructor<AppConfig>? = null

    override fun fromJson(reader: JsonReader): AppConfig {
        // Starts with every bit set. A set bit tells the defaults constructor to use the default
        // for that parameter, and bit 3 (0x8) stands for the fourth parameter,
        // launchPopupDialogConfig.
        var mask: Int = -1
        var version: AppVersion? = null
        var steamBlocked: Boolean? = null
        var appDataConfig: AppDataConfig? = null
        var launchPopupDialogConfig: LaunchPopupDialogConfig? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    version = versionAdapter.fromJson(reader) ?: throw Util.unexpectedNull("version",
                            "version", reader)
                }

                1 -> {
                    steamBlocked = steamBlockedAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "steamBlocked", "steam_blocked", reader)
                }

                2 -> {
                    appDataConfig = appDataConfigAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "appDataConfig", "app_global_config", reader)
                }

                // Any notification key clears bit 3, even one with a null value, so a JSON null is
                // passed to the constructor instead of the default.
                3 -> {
                    launchPopupDialogConfig = launchPopupDialogConfigAdapter.fromJson(reader)
                    // Mark the defaulted parameter as explicitly set
                    mask = mask and 0x8.inv()
                }

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Worked number: -1 and 0x8.inv() gives 0xfffffff7, so this branch runs only when
        // notification was present. Otherwise mask stays -1 and the reflective path below is
        // taken.
        if (mask == 0xfffffff7.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return AppConfig(version ?: throw Util.missingProperty("version", "version", reader),
                    steamBlocked ?: throw Util.missingProperty("steamBlocked", "steam_blocked", reader),
                    appDataConfig ?: throw Util.missingProperty("appDataConfig",
                            "app_global_config",
                            reader),
                    launchPopupDialogConfig)
        }
        // Reflectively invoke the synthetic defaults constructor
        val localConstructor = constructorRef ?: AppConfig::class.java.getDeclaredConstructor(
                AppVersion::class.java,
                java.lang.Boolean.TYPE,
                AppDataConfig::class.java,
                LaunchPopupDialogConfig::class.java,
                Integer.TYPE,
                Util.DEFAULT_CONSTRUCTOR_MARKER)
                .also { constructorRef = it }
        // The mask tells the defaults constructor which arguments to replace with defaults, and
        // the trailing null fills the marker parameter. Required values are checked on both paths,
        // so a missing version, steam_blocked or app_global_config always throws missingProperty.
        return localConstructor.newInstance(version ?: throw Util.missingProperty("version",
                "version",
                reader),
                steamBlocked ?: throw Util.missingProperty("steamBlocked",
                        "steam_blocked",
                        reader),
                appDataConfig ?: throw Util.missingProperty("appDataConfig",
                        "app_global_config",
                        reader),
                launchPopupDialogConfig,
                mask,
                null)
    }

    override fun toJson(writer: JsonWriter, config: AppConfig?) {
        if (config == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Writes the four keys in the same order as options, mapping property names back to JSON
        // keys such as steam_blocked, app_global_config and notification.
        writer.beginObject()
        writer.name("version")
        versionAdapter.toJson(writer, config.version)
        writer.name("steam_blocked")
        steamBlockedAdapter.toJson(writer, config.steamBlocked)
        writer.name("app_global_config")
        appDataConfigAdapter.toJson(writer, config.appDataConfig)
        writer.name("notification")
        launchPopupDialogConfigAdapter.toJson(writer, config.launchPopupDialogConfig)
        writer.endObject()
    }

    override fun toString(): String =
            buildString(31) {
                append("GeneratedJsonAdapter(").append("AppConfig").append(')')
            }

}
