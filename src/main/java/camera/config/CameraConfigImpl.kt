/*
 * Wraps a MutableOptions store as a ConfigProvider and ConfigHolder, and builds CaptureSettings or
 * a ConfigBuilderImpl from it through ImmutableOptions.from. The one-argument constructor
 * validates the store and stamps it with capture type, target class and a target name. The
 * no-argument constructor starts from an empty store without those stamps. copyOptions merges
 * another Config into the same store, so it affects every later snapshot.
 */
package camera.config

import J.ConfigHolder
import P.CaptureType
import P.Config
import P.ConfigBuilder
import P.ConfigProvider
import P.ImmutableOptions
import P.MutableOptions
import V.TargetConstants
import z.CaptureSettings
import java.util.UUID

class CameraConfigImpl private constructor(
    val variant: Int,
    val config: MutableOptions
) : ConfigProvider, ConfigHolder {

    constructor(config: MutableOptions) : this(0, config) {
        val targetClass = config.retrieveOption(TargetConstants.OPTION_TARGET_CLASS, null) as Class<*>?
        if (targetClass != null && targetClass != CameraTarget::class.java) {
            throw IllegalArgumentException("Invalid target class configuration for $this: $targetClass")
        }
        val captureType = CaptureType.STREAM_SHARING
        config.insertOption(ConfigBuilder.OPTION_CAPTURE_TYPE, captureType)
        config.insertOption(TargetConstants.OPTION_TARGET_CLASS, CameraTarget::class.java)
        // A name the caller already set is kept; otherwise the name becomes the CameraTarget
        // canonical name, a dash and a random UUID.
        if (config.retrieveOption(TargetConstants.OPTION_TARGET_NAME, null) == null) {
            config.insertOption(TargetConstants.OPTION_TARGET_NAME, "${CameraTarget::class.java.canonicalName}-${UUID.randomUUID()}")
        }
    }

    constructor() : this(1, MutableOptions.create())

    /**
     * Convert this object to a [CaptureSettings].
     */
    fun toCaptureConfig(): CaptureSettings {
        return CaptureSettings(ImmutableOptions.from(config))
    }

    /**
     * Copy the options from a [Config].
     */
    fun copyOptions(config: Config) {
        for (option in config.listOptions()) {
            val selectionStrategy = config.getOptionPriority(option)
            val selectedValue = config.retrieveOption(option)
            // Each option keeps the priority it had in the source Config.
            this.config.insertPrioritizedOption(option, selectionStrategy, selectedValue)
        }
    }

    override fun getMutableConfig(): MutableOptions {
        when (variant) {
            else -> {
                return config
            }
        }
    }

    override fun getUseCaseConfig(): ConfigBuilder {
        return ConfigBuilderImpl(ImmutableOptions.from(config))
    }
}
