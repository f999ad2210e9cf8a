/*
 * Keeps the catalogue of built-in video effects: each entry pairs a numeric effect id with a
 * drawable or equalizer class and a resource identifier. Providers and effect instances are built
 * from that catalogue. The visual, speed and equalizer lists are narrowed to the ids in the
 * license's postProcessingEffects set. The transition list and both auto-cut lists are returned
 * whole. Other callers look entries up by id, by class or by resource identifier, or build one
 * effect directly through the create functions. All tables are read-only once the object is
 * initialised; the only mutable state is gifDecoderProvider, which must be assigned before
 * createGifEffect is called.
 */
package com.fenriro.sdk.effects.ve

import android.content.Context
import android.content.res.AssetManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Size
import com.fenriro.sdk.core.effects.EffectDrawable
import com.fenriro.sdk.core.effects.EqualizerEffect
import com.fenriro.sdk.core.effects.RectParams
import com.fenriro.sdk.core.effects.SpeedEffectDrawable
import com.fenriro.sdk.core.effects.VisualEffectDrawable
import com.fenriro.sdk.core.ext.CoreTimeUtils
import com.fenriro.sdk.core.license.FenriroLicenseManager
import com.fenriro.sdk.effects.ve.blur.BlurDrawable
import com.fenriro.sdk.effects.ve.equalizer.BaritoneEqualizerEffect
import com.fenriro.sdk.effects.ve.equalizer.BaseEqualizerEffect
import com.fenriro.sdk.effects.ve.equalizer.EchoEqualizerEffect
import com.fenriro.sdk.effects.ve.equalizer.ElfEqualizerEffect
import com.fenriro.sdk.effects.ve.equalizer.EqualizerEffectProvider
import com.fenriro.sdk.effects.ve.equalizer.GiantEqualizerEffect
import com.fenriro.sdk.effects.ve.equalizer.RobotEqualizerEffect
import com.fenriro.sdk.effects.ve.equalizer.SquirrelEqualizerEffect
import com.fenriro.sdk.effects.ve.equalizer.VibratoEqualizerEffect
import com.fenriro.sdk.effects.ve.lut.LUTDrawable
import com.fenriro.sdk.effects.ve.mask.MaskDrawable
import com.fenriro.sdk.effects.ve.`object`.CaptionsObjectDrawable
import com.fenriro.sdk.effects.ve.`object`.GifDecoderProvider
import com.fenriro.sdk.effects.ve.`object`.GifObjectDrawable
import com.fenriro.sdk.effects.ve.`object`.TextObjectDrawable
import com.fenriro.sdk.effects.ve.speed.BaseSpeedEffectDrawable
import com.fenriro.sdk.effects.ve.speed.RapidEffect
import com.fenriro.sdk.effects.ve.speed.SlowMotionEffect
import com.fenriro.sdk.effects.ve.speed.SpeedEffectProvider
import com.fenriro.sdk.effects.ve.transitions.BaseTransitionEffectDrawable
import com.fenriro.sdk.effects.ve.transitions.TransitionEffectProvider
import com.fenriro.sdk.effects.ve.transitions.TransitionEffectProviderImpl
import com.fenriro.sdk.effects.ve.transitions.blink.AutoCutBlinkTransitionDrawable
import com.fenriro.sdk.effects.ve.transitions.fade.FadeTransitionDrawable
import com.fenriro.sdk.effects.ve.transitions.fadingfromwhite.AutoCutFadingFromWhiteTransitionDrawable
import com.fenriro.sdk.effects.ve.transitions.fromDark.AutoCutFromDarkTransitionDrawable
import com.fenriro.sdk.effects.ve.transitions.infinityminus.AutoCutInfinityMinusTransitionDrawable
import com.fenriro.sdk.effects.ve.transitions.infinityplus.AutoCutInfinityPlusTransitionDrawable
import com.fenriro.sdk.effects.ve.transitions.intoDark.AutoCutIntoDarkTransitionDrawable
import com.fenriro.sdk.effects.ve.transitions.retractionminus.AutoCutRetractionMinusTransitionDrawable
import com.fenriro.sdk.effects.ve.transitions.retractionplus.AutoCutRetractionPlusTransitionDrawable
import com.fenriro.sdk.effects.ve.transitions.rotationminus.AutoCutRotationMinusTransitionDrawable
import com.fenriro.sdk.effects.ve.transitions.rotationplus.AutoCutRotationPlusTransitionDrawable
import com.fenriro.sdk.effects.ve.transitions.scrolldown.ScrollDownTransitionDrawable
import com.fenriro.sdk.effects.ve.transitions.scrollleft.ScrollLeftTransitionDrawable
import com.fenriro.sdk.effects.ve.transitions.scrollmirroreddown.AutoCutScrollMirroredDownTransitionDrawable
import com.fenriro.sdk.effects.ve.transitions.scrollmirroredleft.AutoCutScrollMirroredLeftTransitionDrawable
import com.fenriro.sdk.effects.ve.transitions.scrollmirroredright.AutoCutScrollMirroredRightTransitionDrawable
import com.fenriro.sdk.effects.ve.transitions.scrollmirroredup.AutoCutScrollMirroredUpTransitionDrawable
import com.fenriro.sdk.effects.ve.transitions.scrollright.ScrollRightTransitionDrawable
import com.fenriro.sdk.effects.ve.transitions.scrollup.ScrollUpTransitionDrawable
import com.fenriro.sdk.effects.ve.transitions.spinright.SpinTransitionDrawable
import com.fenriro.sdk.effects.ve.transitions.stretching2.AutoCutStretching2TransitionDrawable
import com.fenriro.sdk.effects.ve.transitions.stretchleft.AutoCutStretchLeftTransitionDrawable
import com.fenriro.sdk.effects.ve.transitions.stretchright.AutoCutStretchRightTransitionDrawable
import com.fenriro.sdk.effects.ve.transitions.whipdown.WhipDownTransitionDrawable
import com.fenriro.sdk.effects.ve.transitions.whipleft.WhipLeftTransitionDrawable
import com.fenriro.sdk.effects.ve.transitions.whipright.WhipRightTransitionDrawable
import com.fenriro.sdk.effects.ve.transitions.whipup.WhipUpTransitionDrawable
import com.fenriro.sdk.effects.ve.visual.BaseVisualEffectDrawable
import com.fenriro.sdk.effects.ve.visual.FxEffectProvider
import com.fenriro.sdk.effects.ve.visual.acid.AcidDrawable
import com.fenriro.sdk.effects.ve.visual.blackwhiteflash.AutoCutBlackWhiteFlashDrawable
import com.fenriro.sdk.effects.ve.visual.cathode.CathodeDrawable
import com.fenriro.sdk.effects.ve.visual.coloring.AutoCutColoringDrawable
import com.fenriro.sdk.effects.ve.visual.electricaldiagram.AutoCutElectricalDiagramDrawable
import com.fenriro.sdk.effects.ve.visual.film.AutoCutFilmDrawable
import com.fenriro.sdk.effects.ve.visual.fireflies.AutoCutFirefliesDrawable
import com.fenriro.sdk.effects.ve.visual.flash.FlashDrawable
import com.fenriro.sdk.effects.ve.visual.frames2.AutoCutFrames2Drawable
import com.fenriro.sdk.effects.ve.visual.frames3.AutoCutFrames3Drawable
import com.fenriro.sdk.effects.ve.visual.frames4.AutoCutFrames4Drawable
import com.fenriro.sdk.effects.ve.visual.frames6.AutoCutFrames6Drawable
import com.fenriro.sdk.effects.ve.visual.frames9.AutoCutFrames9Drawable
import com.fenriro.sdk.effects.ve.visual.fromdark4.AutoCutFromDark4Drawable
import com.fenriro.sdk.effects.ve.visual.glitch.Glitch2Drawable
import com.fenriro.sdk.effects.ve.visual.glitch.Glitch3Drawable
import com.fenriro.sdk.effects.ve.visual.glitch.GlitchDrawable
import com.fenriro.sdk.effects.ve.visual.greyspin4.AutoCutGreySpin4Drawable
import com.fenriro.sdk.effects.ve.visual.heatmap.HeatMapDrawable
import com.fenriro.sdk.effects.ve.visual.kaleidoscope.DSLRKaleidoscopeDrawable
import com.fenriro.sdk.effects.ve.visual.kaleidoscope.KaleidoscopeDrawable
import com.fenriro.sdk.effects.ve.visual.lumiere.LumiereDrawable
import com.fenriro.sdk.effects.ve.visual.mirror.AutoCutMirrorDrawable
import com.fenriro.sdk.effects.ve.visual.pendulum.AutoCutPendulumDrawable
import com.fenriro.sdk.effects.ve.visual.pixel.PixelDynamicDrawable
import com.fenriro.sdk.effects.ve.visual.pixel.PixelStaticDrawable
import com.fenriro.sdk.effects.ve.visual.polaroid.PolaroidDrawable
import com.fenriro.sdk.effects.ve.visual.randommonochrome.AutoCutRandomMonochromeDrawable
import com.fenriro.sdk.effects.ve.visual.rave.RaveDrawable
import com.fenriro.sdk.effects.ve.visual.revers2.AutoCutRevers2Drawable
import com.fenriro.sdk.effects.ve.visual.soul.SoulDrawable
import com.fenriro.sdk.effects.ve.visual.stars.StarsDrawable
import com.fenriro.sdk.effects.ve.visual.threeframewb.AutoCutThreeFrameWBDrawable
import com.fenriro.sdk.effects.ve.visual.threelayermirror.AutoCutThreeLayerMirrorDrawable
import com.fenriro.sdk.effects.ve.visual.transition.Transition1Drawable
import com.fenriro.sdk.effects.ve.visual.transition.Transition4Drawable
import com.fenriro.sdk.effects.ve.visual.transition.TransitionDefocusDrawable
import com.fenriro.sdk.effects.ve.visual.transition.TransitionDiagonalDrawable
import com.fenriro.sdk.effects.ve.visual.transition.TransitionTunnelMirroredDrawable
import com.fenriro.sdk.effects.ve.visual.transition.TransitionTunnelVisionDrawable
import com.fenriro.sdk.effects.ve.visual.tvfoam.TVFoamDrawable
import com.fenriro.sdk.effects.ve.visual.twitch.TwitchDrawable
import com.fenriro.sdk.effects.ve.visual.vhs.DVCamDrawable
import com.fenriro.sdk.effects.ve.visual.vhs.VHS2Drawable
import com.fenriro.sdk.effects.ve.visual.vhs.VHSDrawable
import com.fenriro.sdk.effects.ve.visual.zoom.Zoom2Drawable
import com.fenriro.sdk.effects.ve.visual.zoom.ZoomDrawable
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.lang.reflect.InvocationTargetException
import java.util.UUID
import kotlin.properties.Delegates

/**
 * Singleton, so every caller shares the same tables and the same gifDecoderProvider; functions
 * marked JvmStatic can also be called from Java without going through INSTANCE.
 */
object VideoEffectsHelper {
    /**
     * Delegates.notNull has no default value: reading it before anything assigns it throws
     * IllegalStateException, so createGifEffect fails until a provider is set.
     */
    var gifDecoderProvider: GifDecoderProvider by Delegates.notNull()

    /**
     * Visual effects keyed by the ids the license lists, 101 to 117 and 120 to 131 with no 118 or
     * 119. mapOf keeps insertion order, so provider lists and visualEffectsResIds come out in the
     * order written here.
     */
    private val visualEffects: Map<Long, VideoEffect<out BaseVisualEffectDrawable>> =
        mapOf(
            101L to VideoEffect(AcidDrawable::class.java, "acid_whip"),
            102L to VideoEffect(CathodeDrawable::class.java, "cathode"),
            103L to VideoEffect(FlashDrawable::class.java, "flash"),
            104L to VideoEffect(GlitchDrawable::class.java, "glitch"),
            105L to VideoEffect(Glitch2Drawable::class.java, "glitch2"),
            106L to VideoEffect(Glitch3Drawable::class.java, "glitch3"),
            107L to VideoEffect(HeatMapDrawable::class.java, "heat_map"),
            108L to VideoEffect(DSLRKaleidoscopeDrawable::class.java, "dslr_kaleidoscope"),
            109L to VideoEffect(KaleidoscopeDrawable::class.java, "kaleidoscope"),
            110L to VideoEffect(LumiereDrawable::class.java, "lumiere"),
            111L to VideoEffect(PixelDynamicDrawable::class.java, "pixel_dynamic"),
            112L to VideoEffect(PixelStaticDrawable::class.java, "pixel_static"),
            113L to VideoEffect(PolaroidDrawable::class.java, "polaroid"),
            114L to VideoEffect(RaveDrawable::class.java, "rave"),
            115L to VideoEffect(SoulDrawable::class.java, "soul"),
            116L to VideoEffect(StarsDrawable::class.java, "stars"),
            117L to VideoEffect(Transition1Drawable::class.java, "transition1"),
            120L to VideoEffect(Transition4Drawable::class.java, "transition4"),
            121L to VideoEffect(TVFoamDrawable::class.java, "tv_foam"),
            122L to VideoEffect(DVCamDrawable::class.java, "dv_cam"),
            123L to VideoEffect(VHSDrawable::class.java, "vhs"),
            124L to VideoEffect(VHS2Drawable::class.java, "vhs2"),
            125L to VideoEffect(ZoomDrawable::class.java, "zoom"),
            126L to VideoEffect(Zoom2Drawable::class.java, "zoom2"),
            127L to VideoEffect(TwitchDrawable::class.java, "twitch"),
            128L to VideoEffect(TransitionDefocusDrawable::class.java, "transition_defocus"),
            129L to VideoEffect(TransitionDiagonalDrawable::class.java, "transition_diagonal"),
            130L to VideoEffect(
                TransitionTunnelMirroredDrawable::class.java,
                "transition_tunnel_mirrored"
            ),
            131L to VideoEffect(
                TransitionTunnelVisionDrawable::class.java,
                "transition_tunnel_vision"
            ),
        )

    /**
     * Auto-cut visual effects, rebuilt as a new list on every call and not keyed by id. The first
     * 25 entries match visualEffects, minus the five transition_* entries from 128 upward. The
     * AutoCut* classes appear only here, so getIdByEffectClass returns -1 for them and
     * createFxEffect cannot find their identifiers.
     */
    private fun allAutoCutEffects(): List<VideoEffect<out BaseVisualEffectDrawable>> = listOf(
        VideoEffect(AcidDrawable::class.java, "acid_whip"),
        VideoEffect(CathodeDrawable::class.java, "cathode"),
        VideoEffect(FlashDrawable::class.java, "flash"),
        VideoEffect(GlitchDrawable::class.java, "glitch"),
        VideoEffect(Glitch2Drawable::class.java, "glitch2"),
        VideoEffect(Glitch3Drawable::class.java, "glitch3"),
        VideoEffect(HeatMapDrawable::class.java, "heat_map"),
        VideoEffect(DSLRKaleidoscopeDrawable::class.java, "dslr_kaleidoscope"),
        VideoEffect(KaleidoscopeDrawable::class.java, "kaleidoscope"),
        VideoEffect(LumiereDrawable::class.java, "lumiere"),
        VideoEffect(PixelDynamicDrawable::class.java, "pixel_dynamic"),
        VideoEffect(PixelStaticDrawable::class.java, "pixel_static"),
        VideoEffect(PolaroidDrawable::class.java, "polaroid"),
        VideoEffect(RaveDrawable::class.java, "rave"),
        VideoEffect(SoulDrawable::class.java, "soul"),
        VideoEffect(StarsDrawable::class.java, "stars"),
        VideoEffect(Transition1Drawable::class.java, "transition1"),
        VideoEffect(Transition4Drawable::class.java, "transition4"),
        VideoEffect(TVFoamDrawable::class.java, "tv_foam"),
        VideoEffect(DVCamDrawable::class.java, "dv_cam"),
        VideoEffect(VHSDrawable::class.java, "vhs"),
        VideoEffect(VHS2Drawable::class.java, "vhs2"),
        VideoEffect(ZoomDrawable::class.java, "zoom"),
        VideoEffect(Zoom2Drawable::class.java, "zoom2"),
        VideoEffect(TwitchDrawable::class.java, "twitch"),
        VideoEffect(AutoCutElectricalDiagramDrawable::class.java, "electricalDiagram"),
        VideoEffect(AutoCutFrames2Drawable::class.java, "frames2"),
        VideoEffect(AutoCutFrames3Drawable::class.java, "frames3"),
        VideoEffect(AutoCutFrames4Drawable::class.java, "frames4"),
        VideoEffect(AutoCutFrames6Drawable::class.java, "frames6"),
        VideoEffect(AutoCutFrames9Drawable::class.java, "frames9"),
        VideoEffect(AutoCutThreeFrameWBDrawable::class.java, "threeFrameWB"),
        VideoEffect(AutoCutThreeLayerMirrorDrawable::class.java, "threeLayerMirror"),
        VideoEffect(AutoCutPendulumDrawable::class.java, "pendulum"),
        VideoEffect(AutoCutRevers2Drawable::class.java, "revers2"),
        VideoEffect(AutoCutColoringDrawable::class.java, "coloring"),
        VideoEffect(AutoCutFromDark4Drawable::class.java, "fromDark4"),
        VideoEffect(AutoCutGreySpin4Drawable::class.java, "greySpin4"),
        VideoEffect(AutoCutRandomMonochromeDrawable::class.java, "randomMonochrome"),
        VideoEffect(AutoCutFirefliesDrawable::class.java, "fireflies"),
        VideoEffect(AutoCutBlackWhiteFlashDrawable::class.java, "blackWhiteFlash"),

        VideoEffect(AutoCutFilmDrawable::class.java, "film"),
        VideoEffect(AutoCutMirrorDrawable::class.java, "mirror")
    )

    /**
     * Auto-cut transitions, rebuilt on every call. The first ten entries are the same classes and
     * identifiers as transitionEffects 401 to 410; the AutoCut* transitions after them appear only
     * in this list.
     */
    private fun allAtuCutTransitions(): List<VideoEffect<out BaseTransitionEffectDrawable>> = listOf(
        VideoEffect(WhipUpTransitionDrawable::class.java, "whip_up"),
        VideoEffect(WhipDownTransitionDrawable::class.java, "whip_down"),
        VideoEffect(WhipLeftTransitionDrawable::class.java, "whip_left"),
        VideoEffect(WhipRightTransitionDrawable::class.java, "whip_right"),
        VideoEffect(ScrollUpTransitionDrawable::class.java, "scroll_up"),
        VideoEffect(ScrollDownTransitionDrawable::class.java, "scroll_down"),
        VideoEffect(ScrollLeftTransitionDrawable::class.java, "scroll_left"),
        VideoEffect(ScrollRightTransitionDrawable::class.java, "scroll_right"),
        VideoEffect(SpinTransitionDrawable::class.java, "spin"),
        VideoEffect(FadeTransitionDrawable::class.java, "fade"),
        VideoEffect(AutoCutBlinkTransitionDrawable::class.java, "blink"),
        VideoEffect(AutoCutStretching2TransitionDrawable::class.java, "stretching2"),
        VideoEffect(AutoCutInfinityPlusTransitionDrawable::class.java, "infinityPlus"),
        VideoEffect(AutoCutInfinityMinusTransitionDrawable::class.java, "infinityMinus"),
        VideoEffect(AutoCutRetractionPlusTransitionDrawable::class.java, "retractionPlus"),
        VideoEffect(AutoCutRetractionMinusTransitionDrawable::class.java, "retractionMinus"),
        VideoEffect(AutoCutStretchLeftTransitionDrawable::class.java, "stretchLeft"),
        VideoEffect(AutoCutStretchRightTransitionDrawable::class.java, "stretchRight"),
        VideoEffect(AutoCutRotationPlusTransitionDrawable::class.java, "rotationPlus"),
        VideoEffect(AutoCutRotationMinusTransitionDrawable::class.java, "rotationMinus"),
        VideoEffect(
            AutoCutScrollMirroredDownTransitionDrawable::class.java,
            "scrollMirroredDown"
        ),
        VideoEffect(AutoCutScrollMirroredUpTransitionDrawable::class.java, "scrollMirroredUp"),
        VideoEffect(
            AutoCutScrollMirroredRightTransitionDrawable::class.java,
            "scrollMirroredRight"
        ),
        VideoEffect(
            AutoCutScrollMirroredLeftTransitionDrawable::class.java,
            "scrollMirroredLeft"
        ),
        VideoEffect(
            AutoCutFadingFromWhiteTransitionDrawable::class.java,
            "fadingFromWhite"
        ),
        VideoEffect(AutoCutFromDarkTransitionDrawable::class.java, "fromDark"),
        VideoEffect(AutoCutIntoDarkTransitionDrawable::class.java, "intoDark")
    )

    /**
     * Speed effects; getSpeedEffectsByIds re-sorts these by identifier, so the order written here
     * does not reach callers.
     */
    private val timeEffects: Map<Long, VideoEffect<out BaseSpeedEffectDrawable>> =
        mapOf(
            201L to VideoEffect(RapidEffect::class.java, "rapid"),
            202L to VideoEffect(SlowMotionEffect::class.java, "slow_motion")
        )
    /**
     * Key 303 is written first and mapOf keeps insertion order, so a license that enables every
     * equalizer id yields elf before baritone, echo, giant, robot, squirrel and vibrato.
     */
    private val equalizerEffects: Map<Long, VideoEffect<out BaseEqualizerEffect>> =
        mapOf(
            303L to VideoEffect(ElfEqualizerEffect::class.java, "elf"),
            301L to VideoEffect(BaritoneEqualizerEffect::class.java, "baritone"),
            302L to VideoEffect(EchoEqualizerEffect::class.java, "echo"),
            304L to VideoEffect(GiantEqualizerEffect::class.java, "giant"),
            305L to VideoEffect(RobotEqualizerEffect::class.java, "robot"),
            306L to VideoEffect(SquirrelEqualizerEffect::class.java, "squirrel"),
            307L to VideoEffect(VibratoEqualizerEffect::class.java, "vibrato")
        )

    /**
     * Transitions keyed 401 to 410; takeAvailableTransitionEffects turns every entry into a
     * provider without consulting the license.
     */
    private val transitionEffects: Map<Long, VideoEffect<out BaseTransitionEffectDrawable>> =
        mapOf(
            401L to VideoEffect(WhipUpTransitionDrawable::class.java, "whip_up"),
            402L to VideoEffect(WhipDownTransitionDrawable::class.java, "whip_down"),
            403L to VideoEffect(WhipLeftTransitionDrawable::class.java, "whip_left"),
            404L to VideoEffect(WhipRightTransitionDrawable::class.java, "whip_right"),
            405L to VideoEffect(ScrollUpTransitionDrawable::class.java, "scroll_up"),
            406L to VideoEffect(ScrollDownTransitionDrawable::class.java, "scroll_down"),
            407L to VideoEffect(ScrollLeftTransitionDrawable::class.java, "scroll_left"),
            408L to VideoEffect(ScrollRightTransitionDrawable::class.java, "scroll_right"),
            409L to VideoEffect(SpinTransitionDrawable::class.java, "spin"),
            410L to VideoEffect(FadeTransitionDrawable::class.java, "fade")
        )

    /**
     * Union of the four keyed tables for the id and class lookups. Their keys fall in the separate
     * 100, 200, 300 and 400 ranges, so none overwrites another; if a key ever repeated, the later
     * map's entry would win.
     */
    private val allEffects =
        visualEffects + timeEffects + equalizerEffects + transitionEffects

    /**
     * Fixed length of every transition handed out by both transition provider functions.
     */
    const val TRANSITION_DURATION_MS = 500L

    /**
     * Computed once when the object is initialised, in visualEffects order, and used as the
     * default allow-list of takeAvailableFxEffects.
     */
    val visualEffectsResIds: List<String> = visualEffects.map { it.value.resourceIdentifier }

    @JvmStatic
    fun getResIdByEffectClass(clazz: String): String? {
        // Matches on Class.simpleName, not on the full class name, so only the text after the last
        // package dot counts. The first matching entry in union order wins, and a name found in no
        // table gives null.
        return (visualEffects + timeEffects + equalizerEffects + transitionEffects).entries.find { it.value.clazz.simpleName == clazz }?.value?.resourceIdentifier
    }

    fun getIdByEffectClass(clazz: Class<*>): Long {
        // Compares Class objects for exact equality, so a subclass of a listed class is not
        // matched. Returns the sentinel -1 when nothing matches, for example for
        // AutoCutFrames2Drawable, which is only in the auto-cut list.
        return allEffects.entries.find { it.value.clazz == clazz }?.key ?: -1L
    }

    fun getClassByEffectId(id: Long): Class<*>? {
        // Scans the entries linearly, which gives the same result as allEffects[id]?.clazz; an id
        // outside the four tables, such as 118, gives null.
        return allEffects.entries.find { it.key == id }?.value?.clazz
    }

    @JvmStatic
    fun takeAvailableFxEffects(
        context: Context,
        enabledEffects: List<String> = visualEffectsResIds
    ): List<VideoEffectProvider<EffectDrawable>> {
        // Licensed ids are read on every call, so a license that changes between calls changes the
        // result.
        val postProcessingEffects = FenriroLicenseManager.license.postProcessingEffects
        // Two filters in a row: the license decides which visualEffects entries become providers,
        // then a provider is kept only if its id is in enabledEffects. For example, a license set
        // of {101, 104, 999} builds two providers, for 101 and 104; 999 is dropped because no
        // visual effect has that key.
        return getVisualEffectsByIds(context, postProcessingEffects)
            .filter { enabledEffects.contains(it.id) }
    }

    @JvmStatic
    fun takeAllFxEffectsAutoCut(context: Context): List<VideoEffectProvider<EffectDrawable>> {
        // Ignores the license and enabledEffects, wrapping every auto-cut entry in an
        // FxEffectProvider in list order.
        return allAutoCutEffects().map { FxEffectProvider(context, it) }
    }

    @JvmStatic
    fun takeAvailableSpeedEffects(context: Context): List<VideoEffectProvider<EffectDrawable>> {
        // Same license gate as the visual list, with no second allow-list.
        val postProcessingEffects = FenriroLicenseManager.license.postProcessingEffects
        // With both 201 and 202 licensed, the descending sort by identifier puts "slow_motion"
        // before "rapid", because 's' sorts after 'r'.
        return getSpeedEffectsByIds(context, postProcessingEffects)
    }

    @JvmStatic
    fun takeAvailableEqualizerEffects(context: Context): List<VideoEffectProvider<EqualizerEffect>> {
        // Same license gate; the result keeps equalizerEffects insertion order after filtering.
        val postProcessingEffects = FenriroLicenseManager.license.postProcessingEffects
        return getEqualizerEffectsByIds(context, postProcessingEffects)
    }

    fun takeAvailableTransitionEffects(context: Context): List<TransitionEffectProvider<EffectDrawable>> {
        // Not filtered by the license: one provider for each of the ten transitionEffects entries,
        // in key order 401 to 410.
        return transitionEffects.map {
            // The duration goes through CoreTimeUtils.milli2sec and is passed on as a Float.
            TransitionEffectProviderImpl(
                context,
                CoreTimeUtils.milli2sec(TRANSITION_DURATION_MS).toFloat(),
                it.value
            )
        }
    }

    fun takeAllTransitionEffectsAutoCut(context: Context): List<TransitionEffectProvider<EffectDrawable>> {
        // Same construction as takeAvailableTransitionEffects, but over the longer auto-cut
        // transition list and still with no license check.
        return allAtuCutTransitions().map {
            TransitionEffectProviderImpl(
                context,
                CoreTimeUtils.milli2sec(TRANSITION_DURATION_MS).toFloat(),
                it
            )
        }
    }

    @JvmStatic
    @Throws(FileNotFoundException::class, SecurityException::class)
    fun createLutEffect(pathKey: String, videoSize: Size): VisualEffectDrawable {
        // Throws FileNotFoundException before any decoding if pathKey does not name a readable
        // file.
        val inputStream = FileInputStream(pathKey)
        // use closes the stream whether decodeStream returns or throws, so the file handle is
        // released before the drawable is built.
        val bitmap: Bitmap = inputStream.use { BitmapFactory.decodeStream(it) }
        // The same path string is handed to the drawable along with the decoded bitmap and the
        // target video size.
        return LUTDrawable(pathKey, videoSize, bitmap)
    }

    /**
     * Wraps the URI directly; nothing is read or checked here.
     */
    @JvmStatic
    fun createMaskEffect(uri: Uri): VisualEffectDrawable = MaskDrawable(uri)

    /**
     * The caller supplies the UUID, so identity and any deduplication are up to the caller.
     */
    @JvmStatic
    fun createTextEffect(customUuid: UUID, bitmap: Bitmap, params: RectParams): VisualEffectDrawable =
        TextObjectDrawable(customUuid, bitmap, params)

    /**
     * Same shape as createTextEffect but builds a CaptionsObjectDrawable.
     */
    @JvmStatic
    fun createCaptionsEffect(customUuid: UUID, bitmap: Bitmap, params: RectParams): VisualEffectDrawable =
        CaptionsObjectDrawable(customUuid, bitmap, params)

    /**
     * Reads gifDecoderProvider at call time, so this throws IllegalStateException if no provider
     * has been assigned yet.
     */
    @JvmStatic
    fun createGifEffect(customUuid: UUID, uri: Uri, params: RectParams): VisualEffectDrawable =
        GifObjectDrawable(customUuid, gifDecoderProvider, uri, params)

    /**
     * squareSize is passed through to BlurDrawable unchanged, with no range check here.
     */
    @JvmStatic
    fun createBlurEffect(
        customUuid: UUID,
        bitmap: Bitmap,
        params: RectParams,
        squareSize: Int
    ): VisualEffectDrawable = BlurDrawable(customUuid, bitmap, params, squareSize)

    /**
     * Only the strict comparison picks the class: 0.5 gives SlowMotionEffect(0.5), while 1.0 and
     * 2.0 both give RapidEffect. NaN also gives RapidEffect, because NaN < 1F is false.
     */
    @JvmStatic
    fun createSpeedEffect(speed: Float): SpeedEffectDrawable =
        if (speed < 1F) SlowMotionEffect(speed) else RapidEffect(speed)

    /**
     * Instantiates the visual effect with the given resource identifier through its first public
     * constructor, which may only take [AssetManager] parameters.
     */
    @JvmStatic
    @Throws(
        IllegalAccessException::class,
        InstantiationException::class,
        InvocationTargetException::class
    )
    fun createFxEffect(context: Context, resourceIdentifier: String): VisualEffectDrawable? {
        // Searches only visualEffects, so identifiers that exist only in the auto-cut list, such
        // as "frames2", return null rather than an instance.
        return visualEffects.values.find { it.resourceIdentifier == resourceIdentifier }?.let { effect ->
            val effectConstructor = effect.clazz.constructors.first()
            // Each parameter slot is filled with the same context.assets. A no-argument
            // constructor gives an empty array, and a constructor taking two AssetManagers gets
            // that instance twice.
            val args = effectConstructor.parameterTypes.map { type ->
                if (type != AssetManager::class.java) {
                    // This is unchecked and is not in the declared Throws list, so Java callers
                    // are not made to handle it.
                    throw IllegalArgumentException("Not supported constructor!")
                }
                context.assets
            }.toTypedArray()
            // Any exception thrown inside the constructor comes out wrapped in
            // InvocationTargetException, as the Throws annotation declares.
            effectConstructor.newInstance(*args) as VisualEffectDrawable
        }
    }

    fun findVisualEffectName(
        context: Context,
        resourceIdentifier: String,
        clazz: Class<out BaseVisualEffectDrawable>
    ): String {
        // The VideoEffect built here exists only to make a provider; it is not added to any table,
        // so any class and identifier pair is accepted.
        val effect = VideoEffect(clazz, resourceIdentifier)
        // The display name comes from the provider's nameRes, so the name shown always matches
        // what FxEffectProvider would show for the same pair.
        val resId = FxEffectProvider(context, effect).nameRes
        // getString throws Resources.NotFoundException if nameRes does not resolve to a string in
        // this context.
        return context.getString(resId)
    }

    private fun getVisualEffectsByIds(
        context: Context,
        ids: Set<Long>
    ): List<VideoEffectProvider<EffectDrawable>> {
        // Ids in the set that are not visualEffects keys are ignored, and an empty set gives an
        // empty list; the output follows visualEffects order, not the order of the set.
        return visualEffects.filter { ids.contains(it.key) }
            .values
            .map { FxEffectProvider(context, it) }
    }

    private fun getSpeedEffectsByIds(
        context: Context,
        ids: Set<Long>
    ): List<VideoEffectProvider<EffectDrawable>> {
        // filter keeps map order, but the sort then sets the final order by identifier,
        // descending, before providers are built.
        return timeEffects.filter { ids.contains(it.key) }
            .values
            .sortedByDescending { it.resourceIdentifier }
            .map { SpeedEffectProvider(context, it) }
    }

    private fun getEqualizerEffectsByIds(
        context: Context,
        ids: Set<Long>
    ): List<VideoEffectProvider<EqualizerEffect>> {
        // The output follows equalizerEffects insertion order, so elf comes first whenever 303 is
        // licensed.
        return equalizerEffects.filter { ids.contains(it.key) }
            .values
            .map { EqualizerEffectProvider(context, it) }
    }

    /**
     * Lists the resource identifiers of any effect table in that map's iteration order.
     */
    private fun Map<Long, VideoEffect<*>>.resIds(): List<String> =
        map { it.value.resourceIdentifier }
}
