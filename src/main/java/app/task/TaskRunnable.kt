/*
 * Runs one deferred action chosen by an integer kind, casting the two captured arguments to the
 * types that kind expects. The actions cover GL surface processors, camera recording, audio
 * capture, an offline sync job service, a widget request, image compression and media
 * encoder bookkeeping. Branches share no state with each other, and all state lives in the
 * captured objects. Each kind must be paired with arguments of the matching types, because every
 * branch casts without checking and a mismatch throws ClassCastException only when the runnable
 * runs. Every kind without a branch of its own falls to the final branch.
 */
package app.task

import android.app.Activity
import android.app.job.JobParameters
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.graphics.SurfaceTexture
import android.media.MediaFormat
import android.os.Build
import android.view.Surface
import audio.AudioInput
import audio.AudioInputException
import audio.AudioInputState
import audio.StreamRunnable
import camera.SurfaceBinding
import capture.AudioReader
import capture.RecordConfig
import capture.RecordState
import io.flutter.plugin.common.MethodChannel
import com.pelsatec.pelsatec_app.PelsatecOfflineSyncJobService
import common.DebugLog
import compress.CompressTask
import consumers.IndexedConsumer
import dispatch.DispatchTask
import io.flutter.FlutterInjector
import dual.DualInputProcessor
import encoder.BufferEntry
import encoder.BufferSupply
import encoder.MediaEncoder
import encoding.AudioFrameEncoder
import events.EventEmitter
import exif.ExifReader
import format.FormatHandler
import formats.FormatRegistry
import future.ResultCompleter
import gl.GlChecks
import handlers.IndexedListener
import hooks.CallbackBundle
import intents.IntentHandler
import intents.ResultProvider
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executor
import java.util.concurrent.Semaphore
import java.util.concurrent.atomic.AtomicBoolean
import logging.LogHelper
import pipeline.ErrorListener
import record.RecordListener
import recording.RecordingThread
import recording.TextureReleaseListener
import settings.CompressSettings
import app.widget.OfflineSyncPlugin
import app.widget.SyncAdmissionRegistry
import tasks.TaskSource
import video.RecordingEntry
import video.RecordingEvent
import video.VideoCaptureUseCase
import video.VideoRecorder
import video.VideoSourceState

/**
 * Runs one of several small deferred actions, selected by [kind], on the two captured arguments.
 */
class TaskRunnable(
    @JvmField val kind: Int,
    @JvmField val first: Any?,
    @JvmField val second: Any?,
) : Runnable {
    /**
     * Casts to generic types such as AtomicReference contents, completers and argument lists
     * cannot be checked at run time, so a wrong element type only fails later, where the value is
     * used.
     */
    @Suppress("UNCHECKED_CAST")
    override fun run() {
        when (kind) {
            0 -> {
                val processor = first as GlSurfaceProcessor
                val snapshot = second as SnapshotRequest
                // Only appends the request to pendingSnapshots, and this branch renders nothing.
                processor.pendingSnapshots.add(snapshot)
            }
            1 -> {
                val processor = first as GlSurfaceProcessor
                val output = second as ProcessorOutput
                // The surface is obtained on the GL executor, registered with the renderer and
                // stored in outputSurfaces under its output, so a later lookup by output finds the
                // same surface the renderer draws to.
                val surface = output.obtainSurface(processor.glExecutor, IndexedConsumer(2, processor, output))
                processor.renderer.registerOutputSurface(surface)
                processor.outputSurfaces.put(output, surface)
            }
            2 -> {
                val processor = first as GlSurfaceProcessor
                val request = second as SurfaceBinding
                // The count is raised before the checks below, so a failed check still leaves it
                // incremented.
                ++processor.inputSurfaceCount
                val renderer = processor.renderer
                // Creating the SurfaceTexture needs an initialized renderer on its GL thread,
                // because the texture is bound to the renderer's external texture id.
                GlChecks.checkInitialized(renderer.initialized, true)
                GlChecks.checkGlThread(renderer.glThread)
                val surfaceTexture = SurfaceTexture(renderer.externalTextureId)
                val size = request.resolution
                // Producer buffers take the requested resolution, so a 1920x1080 request yields
                // 1920x1080 buffers.
                surfaceTexture.setDefaultBufferSize(size.width, size.height)
                val surface = Surface(surfaceTexture)
                val executor = processor.glExecutor
                // Transform updates and the surface result listener both run on the GL executor,
                // the thread that owns the texture.
                request.setTransformListener(executor, IndexedListener(11, processor, request))
                request.provide(
                    surface,
                    executor,
                    SurfaceResultListener(processor, request, surfaceTexture, surface),
                )
                // The frame listener is attached only after the surface has been handed out, and
                // its callbacks are posted to glHandler so frame handling stays on the GL thread.
                surfaceTexture.setOnFrameAvailableListener(processor, processor.glHandler)
            }
            4 -> {
                val service = first as PelsatecOfflineSyncJobService
                val params = second as JobParameters
                // A job that is stopped or already completed does nothing.
                if (!service.destroyed && !service.finishing) {
                    val currentOwner = SyncAdmissionRegistry.activeOwner
                    // An owner is used only when it is set, its ownership has settled and it is still
                    // among the registered plugins; otherwise owner is null.
                    val owner =
                        if (currentOwner != null &&
                            SyncAdmissionRegistry.ownerSettled &&
                            SyncAdmissionRegistry.admittedOwners.contains(currentOwner)
                        ) {
                            currentOwner
                        } else {
                            null
                        }
                    if (owner != null) {
                        service.sessionChannel = owner
                        service.runSync(owner)
                    } else if (!SyncAdmissionRegistry.admittedOwners.isEmpty()) {
                        service.finishJob(true)
                    } else {
                        // With no plugins registered, the flag marks an engine start; loading
                        // begins and, once loaded, the job continues through a DispatchTask carrying
                        // the service, params and loader.
                        service.awaitingSync = true
                        try {
                            val loader = FlutterInjector.instance().flutterLoader()
                            loader.startInitialization(service.applicationContext)
                            loader.ensureInitializationCompleteAsync(
                                service.applicationContext,
                                null,
                                service.mainHandler,
                                DispatchTask(service, params, loader, 8),
                            )
                        } catch (e: Exception) {
                            // A thrown loader error clears the starting flag before ending the
                            // job, so the service does not stay marked as starting.
                            service.awaitingSync = false
                            service.finishJob(true)
                        }
                    }
                }
            }
            5 -> {
                val plugin = first as OfflineSyncPlugin
                val result = second as MethodChannel.Result
                val pendingReplies = SyncAdmissionRegistry.pendingReplies
                // The identity comparison fails only the reply captured here; if a newer reply has
                // replaced it for this plugin, the map entry and that reply are left untouched.
                if (pendingReplies.get(plugin) === result) {
                    pendingReplies.remove(plugin)
                    result.error(
                        "offline_sync_handoff_pending",
                        "Background runtime cleanup requires retry.",
                        null,
                    )
                }
            }
            6 -> {
                val result = first as MethodChannel.Result
                val activity = second as Activity
                try {
                    // The SDK check short-circuits, so the pin support query, added in API level
                    // 26, is never called on older releases, which report false.
                    result.success(
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                            AppWidgetManager.getInstance(activity).isRequestPinAppWidgetSupported,
                    )
                } catch (e: Exception) {
                    // Any exception while asking is sent back as an error result instead of a
                    // boolean.
                    result.error("widget_pin_failed", "Widget placement is unavailable.", null)
                }
            }
            8 -> {
                val processor = first as DualInputProcessor
                val request = second as SurfaceBinding
                // The setup matches the single-input processor, except that the texture is chosen
                // by isPrimary.
                ++processor.inputSurfaceCount
                val renderer = processor.renderer
                val isPrimary = request.isPrimary
                val size = request.resolution
                GlChecks.checkInitialized(renderer.initialized, true)
                GlChecks.checkGlThread(renderer.glThread)
                val textureId =
                    if (isPrimary) {
                        renderer.primaryTextureId
                    } else {
                        renderer.secondaryTextureId
                    }
                val surfaceTexture = SurfaceTexture(textureId)
                surfaceTexture.setDefaultBufferSize(size.width, size.height)
                val surface = Surface(surfaceTexture)
                request.provide(surface, processor.glExecutor, TextureReleaseListener(processor, surfaceTexture, surface))
                // Both textures are stored, but only the secondary one registers the processor as
                // frame listener, so frame-available callbacks on glHandler come from the
                // secondary input alone.
                if (isPrimary) {
                    processor.primaryTexture = surfaceTexture
                } else {
                    processor.secondaryTexture = surfaceTexture
                    surfaceTexture.setOnFrameAvailableListener(processor, processor.glHandler)
                }
            }
            9 -> {
                val processor = first as DualInputProcessor
                val output = second as ProcessorOutput
                val surface = output.obtainSurface(processor.glExecutor, IndexedConsumer(3, processor, output))
                processor.renderer.registerOutputSurface(surface)
                processor.outputSurfaces.put(output, surface)
            }
            13 -> {
                val task = first as CompressTask
                val context = second as Context
                // Arguments arrive as a positional list in this order: data bytes, width, height,
                // quality, rotation, rotation-required flag, format index, keep-metadata flag and
                // sample size. A shorter list or a different element type throws before any work
                // is done.
                val args = task.call.arguments as List<Any>
                val data = args[0] as ByteArray
                var width = args[1] as Int
                val height = args[2] as Int
                val quality = args[3] as Int
                val rotation = args[4] as Int
                val isRotationRequired = args[5] as Boolean
                val imageFormatIndex = args[6] as Int
                val keepMetadata = args[7] as Boolean
                val sampleSize = args[8] as Int

                var exifRotation = 0
                // EXIF rotation is read only when rotation is required; otherwise it stays 0 and
                // only the caller's rotation applies.
                if (isRotationRequired) {
                    try {
                        exifRotation = ExifReader(ByteArrayInputStream(data)).readRotation()
                    } catch (ignored: Exception) {
                        // Unreadable EXIF data leaves the image unrotated
                    }
                }

                // Quarter turns swap the target width and height
                val targetHeight: Int
                // Example: an 800 by 600 request with EXIF rotation 90 becomes width 600 and
                // targetHeight 800, while rotations of 0 or 180 keep 800 by 600.
                if (exifRotation != 90 && exifRotation != 270) {
                    targetHeight = height
                } else {
                    targetHeight = width
                    width = height
                }

                // An unknown format index produces a null reply rather than an exception.
                val format = FormatRegistry.handlers.get(imageFormatIndex) as FormatHandler?
                if (format == null) {
                    DebugLog.log("No support format.")
                    task.reply(null)
                } else {
                    // The caller's rotation and the EXIF rotation are added without reduction
                    // modulo 360, so 90 plus 90 gives 180 and 270 plus 180 passes 450.
                    val totalRotation = rotation + exifRotation
                    val byteArrayOutputStream = ByteArrayOutputStream()
                    try {
                        format.compress(
                            context,
                            data,
                            byteArrayOutputStream,
                            width,
                            targetHeight,
                            quality,
                            totalRotation,
                            keepMetadata,
                            sampleSize,
                        )
                        // A successful compression replies with exactly the bytes written to the
                        // stream.
                        task.reply(byteArrayOutputStream.toByteArray())
                    } catch (e: Exception) {
                        // Failures are printed only when logging is enabled, and the caller
                        // receives a null reply either way.
                        if (CompressSettings.showLog) {
                            e.printStackTrace()
                        }
                        task.reply(null)
                    } finally {
                        // The stream is closed whether or not compression succeeded.
                        byteArrayOutputStream.close()
                    }
                }
            }
            14 -> {
                // A null emitter drops the value without any effect.
                val emitter = first as EventEmitter?
                emitter?.emit(second)
            }
            15 -> {
                val recorder = first as VideoRecorder
                val videoSourceState = second as VideoSourceState
                // The new state is stored before the comparison, so it is recorded even when it
                // equals the old one.
                val oldState = recorder.videoSourceState
                recorder.videoSourceState = videoSourceState
                if (oldState !== videoSourceState) {
                    LogHelper.debug("Recorder", "Video source has transitioned to state: $videoSourceState")
                    if (videoSourceState == VideoSourceState.INACTIVE) {
                        // With no active surface, a pending retry is cancelled once, since the
                        // cancelled flag prevents a second cancel. Its future is cancelled without
                        // interrupting, and then the recorder resets.
                        if (recorder.activeSurface == null) {
                            val retryTask = recorder.retryTask
                            if (retryTask != null) {
                                if (!retryTask.cancelled) {
                                    retryTask.cancelled = true
                                    val retryFuture = retryTask.future
                                    if (retryFuture != null) {
                                        retryFuture.cancel(false)
                                        retryTask.future = null
                                    }
                                }
                                recorder.retryTask = null
                            }
                            recorder.resetState(false)
                        } else {
                            // While a surface is still active, the reset is deferred through
                            // needsReset. A non-persistent recording in progress is ended with
                            // error code 4, and a persistent one continues.
                            recorder.needsReset = true
                            val inProgressRecording = recorder.inProgressRecording
                            if (inProgressRecording != null && !inProgressRecording.isPersistent) {
                                recorder.onRecordingError(inProgressRecording, 4, null)
                            }
                        }
                    } else if (videoSourceState == VideoSourceState.ACTIVE_NON_STREAMING) {
                        val timeout = recorder.nonStreamingTimeout
                        // The source-stopped notice is sent only if this call actually cancelled
                        // the pending non-streaming timeout, meaning it had not already run or
                        // been cancelled.
                        if (timeout != null && timeout.cancel(false)) {
                            val videoEncoder = recorder.videoEncoder
                            if (videoEncoder != null) {
                                VideoRecorder.notifySourceStopped(videoEncoder)
                            }
                        }
                    }
                } else {
                    LogHelper.debug("Recorder", "Video source transitions to the same state: $videoSourceState")
                }
            }
            // Re-dispatches the captured runnable onto the captured executor instead of running it
            // on this thread.
            16 -> {
                (first as Executor).execute(second as Runnable)
            }
            17 -> {
                val recording = first as RecordingEntry
                val event = second as RecordingEvent
                recording.eventListener.accept(event)
            }
            18 -> {
                val videoCapture = first as VideoCaptureUseCase
                // The identity comparison lets only the listener currently installed on the use
                // case trigger a reset; a listener replaced since this runnable was created is
                // ignored.
                if ((second as ErrorListener) === videoCapture.errorListener) {
                    videoCapture.resetPipeline()
                }
            }
            20 -> {
                val bundle = first as CallbackBundle
                val cause = second as Throwable
                // Every error is logged, but only an AudioInputException is passed on to the
                // bundle's first consumer.
                LogHelper.error("Recorder", "Error occurred after audio source started.", cause)
                if (cause is AudioInputException) {
                    (bundle.first as IndexedConsumer).accept(cause)
                }
            }
            21 -> {
                val source = first as AudioInput
                val bufferSupply = second as BufferSupply
                val stateOrdinal = source.state.ordinal
                // Ordinals 0 and 1 allow attaching, which is skipped when the same supply is
                // already attached. Ordinal 2 throws, matching the released message, and any other
                // ordinal does nothing.
                if (stateOrdinal != 0 && stateOrdinal != 1) {
                    if (stateOrdinal == 2) {
                        throw AssertionError("AudioSource is released")
                    }
                } else if (source.bufferSupply !== bufferSupply) {
                    source.attachBufferSupply(bufferSupply)
                }
            }
            22 -> {
                val source = first as AudioInput
                val completer = second as ResultCompleter<Any?>
                try {
                    // The release runs only from ordinals 0 or 1. From any other state the
                    // completer still succeeds with null, so a repeated release completes without
                    // doing work.
                    val stateOrdinal = source.state.ordinal
                    if (stateOrdinal == 0 || stateOrdinal == 1) {
                        source.attachBufferSupply(null)
                        // The silent stream's flag is simply set, while the capture stream's
                        // getAndSet schedules its StreamRunnable only on the first release.
                        source.silentStream.released.getAndSet(true)
                        val stream = source.captureStream
                        if (!stream.released.getAndSet(true)) {
                            stream.executor.execute(StreamRunnable(stream, 3))
                        }
                        source.stopSending()
                        source.setState(AudioInputState.RELEASED)
                    }
                    // Any throwable during release is reported through the completer instead of
                    // escaping the runnable.
                    completer.set(null)
                } catch (t: Throwable) {
                    completer.setException(t)
                }
            }
            23 -> {
                val source = first as AudioInput
                val bundle = second as CallbackBundle
                // Copies the latest amplitude to the recorder held as the bundle's second element.
                val amplitude = source.amplitude
                (bundle.second as VideoRecorder).audioAmplitude = amplitude
            }
            24 -> {
                val receiver = first as IntentHandler
                val intent = second as Intent
                receiver.handle(intent)
            }
            25 -> {
                val source = first as ResultProvider
                val completer = second as TaskSource<Any?>
                try {
                    // Exceptions from compute go to the completer; Errors are not caught and
                    // propagate out of run.
                    completer.setResult(source.compute())
                } catch (e: Exception) {
                    completer.setException(e)
                }
            }
            26 -> {
                val thread = first as RecordingThread
                val listener = thread.listener as RecordListener
                val latch = second as CountDownLatch
                try {
                    // The latch is counted down once recording and the encoder have started, and
                    // again in finally. Counting down a latch already at zero has no effect, so a
                    // waiting thread is released on success or on a failure during setup.
                    val factory = thread.encoderFactory()
                    val config = thread.config as RecordConfig
                    val created = factory.create(config, thread)
                    val encoder = created.first as AudioFrameEncoder?
                    val format = created.second as MediaFormat
                    val reader = AudioReader(config, format)
                    thread.reader = reader
                    reader.audioRecord.startRecording()
                    thread.encoder = encoder
                    encoder!!.start()
                    thread.onRecordingStarted()
                    latch.countDown()
                    while (thread.isRecording()) {
                        // While paused with an encoder present, PAUSE is emitted and the thread
                        // blocks on the resume semaphore. After acquiring it, the loop re-checks
                        // isRecording before reading.
                        if (thread.encoder as AudioFrameEncoder? != null && (thread.pausedFlag as AtomicBoolean).get()) {
                            listener.stateEmitter.emit(RecordState.PAUSE)
                            (thread.resumeSignal as Semaphore).acquire()
                            continue
                        }
                        val currentReader = thread.reader as AudioReader?
                        val buffer = currentReader!!.read()
                        // Empty reads are skipped, so only non-empty buffers reach the encoder.
                        if (buffer.size == 0) {
                            continue
                        }
                        val currentEncoder = thread.encoder as AudioFrameEncoder?
                        currentEncoder!!.encode(buffer)
                    }
                } catch (e: Exception) {
                    // Any exception ends the loop and is reported to the listener, and finally
                    // then stops the thread and releases its resources.
                    listener.onError(e)
                } finally {
                    latch.countDown()
                    thread.stopAndRelease()
                }
            }
            27 -> {
                val encoder = first as MediaEncoder
                val entry = second as BufferEntry
                // Drops the finished buffer entry from the encoder's input buffers.
                encoder.inputBuffers.remove(entry)
            }
            else -> {
                // Every other kind lands here and removes the completer from the
                // encoder's pending buffer requests.
                val encoder = first as MediaEncoder
                val completer = second as ResultCompleter<Any?>
                encoder.bufferRequests.remove(completer)
            }
        }
    }
}
