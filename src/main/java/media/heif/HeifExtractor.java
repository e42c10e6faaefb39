/*
 * Walks a HEIF file box by box, skipping boxes until it reaches an 'mpvd' box. It then obtains a
 * track whose image/heic format carries MotionPhotoMetadata for that box, and hands further
 * reading to a sub extractor that reads from the box payload on. The state field drives the loop
 * in a through header reading, box skipping, sub extractor setup and delegated reading. b resets
 * or forwards seeks, and release drops the sub extractor.
 */
package media.heif;

import B1.l_2;

import S1.F_2;
import S1.k_2;
import S1.n_2;
import S1.o_2;
import S1.q_2;
import S1.r_2;

import java.io.IOException;
import java.util.Objects;

import k4.o7_2;

import m2.m_2;

import p2.j;

import r1.A_2;
import r1.B_2;
import r1.C_2;

import u1.p_2;

public final class HeifExtractor implements n_2 {
    private static final int STATE_READING_ATOM = 0;
    private static final int STATE_READING_SAMPLE = 1;
    private static final int STATE_PARSING_MOTION_PHOTO_METADATA = 2;
    private static final int STATE_READING_MOTION_PHOTO_VIDEO = 3;
    private static final int STATE_ENDED = 4;

    // 'mpvd' box type
    private static final int MOTION_PHOTO_METADATA_ATOM = 1836086884;

    public final p_2 atomBuffer = new p_2(16);

    public m_2 subExtractor;
    public l_2 inputWrapper;
    public S1.p_2 output;
    public int state = STATE_READING_ATOM;
    /**
     * headerSize is 0 while a new header is due, 8 after the basic header and 16 after an extended
     * size. It returns to 0 after a box is skipped or on a seek to 0.
     */
    public int headerSize;
    public int atomType;
    public long atomSize;
    public long metaStartPosition = -1L;
    public o_2 input;

    @Override
    public final boolean c(o_2 input) throws IOException {
        return o7_2.a((k_2) input, true);
    }

    @Override
    public final void e(S1.p_2 output) {
        this.output = output;
    }

    @Override
    public final void b(long position, long timeUs) {
        // A seek to 0 restarts box scanning from scratch. Other positions reach the sub extractor
        // only while it is reading; in every other state they are ignored.
        if (position == 0) {
            state = STATE_READING_ATOM;
            headerSize = 0;
            metaStartPosition = -1L;
            if (subExtractor != null) {
                subExtractor = null;
            }
        } else if (state == STATE_READING_MOTION_PHOTO_VIDEO) {
            Objects.requireNonNull(subExtractor).b(position, timeUs);
        }
    }

    @Override
    public final int a(o_2 input, q_2 seekPosition) throws IOException {
        while (true) {
            switch (state) {
                case STATE_READING_ATOM:
                    if (headerSize == 0) {
                        // Failing to fetch a full 8-byte header ends extraction: the output gets
                        // its closing calls, the state becomes ended, and this call and every
                        // later one return -1.
                        if (!input.e(atomBuffer.a, 0, 8, true)) {
                            Objects.requireNonNull(output).g();
                            output.b(new r_2(-9223372036854775807L));
                            state = STATE_ENDED;
                            return -1;
                        }
                        headerSize = 8;
                        atomBuffer.M(0);
                        atomSize = atomBuffer.B();
                        atomType = atomBuffer.m();
                    }

                    // A box size of 1 means the real size follows as a 64-bit value, as in the ISO
                    // base media file format. The header then spans 16 bytes, so headerSize
                    // becomes 16.
                    if (atomSize == 1) {
                        input.readFully(atomBuffer.a, 8, 8);
                        headerSize += 8;
                        atomSize = atomBuffer.F();
                    }

                    if (atomType == MOTION_PHOTO_METADATA_ATOM) {
                        metaStartPosition = input.getPosition();
                        // The metadata gets the box start (metaStartPosition - headerSize), the
                        // payload start and the payload length. A box at offset 1000 with size 500
                        // and an 8-byte header gives 1000, 1008 and 492.
                        app.metadata.MotionPhotoMetadata motionPhotoMetadata =
                                new app.metadata.MotionPhotoMetadata(
                                        0L,
                                        metaStartPosition - headerSize,
                                        -9223372036854775807L,
                                        metaStartPosition,
                                        atomSize - headerSize);

                        F_2 track = Objects.requireNonNull(output).s(1024, 4);
                        r1.n_2 formatBuilder = new r1.n_2();
                        formatBuilder.l = C_2.n("image/heic");
                        formatBuilder.k = new B_2(new A_2[] {motionPhotoMetadata});
                        track.f(new r1.o_2(formatBuilder));

                        state = STATE_PARSING_MOTION_PHOTO_METADATA;
                    } else {
                        state = STATE_READING_SAMPLE;
                    }
                    break;

                case STATE_READING_SAMPLE:
                    // Passes the rest of the box: a 100-byte box with an 8-byte header passes 92.
                    input.o((int) (atomSize - headerSize));
                    headerSize = 0;
                    state = STATE_READING_ATOM;
                    break;

                case STATE_PARSING_MOTION_PHOTO_METADATA:
                    if (subExtractor == null) {
                        subExtractor = new m_2(j.o, 8);
                    }
                    inputWrapper = new l_2(input, metaStartPosition);
                    // If the sub extractor rejects the payload, extraction ends just as at end of
                    // input. Otherwise its output goes through a wrapper built around the same
                    // output at metaStartPosition.
                    if (subExtractor.c(inputWrapper)) {
                        subExtractor.e(
                                new l_2(
                                        metaStartPosition,
                                        Objects.requireNonNull(output),
                                        3));
                        state = STATE_READING_MOTION_PHOTO_VIDEO;
                    } else {
                        Objects.requireNonNull(output).g();
                        output.b(new r_2(-9223372036854775807L));
                        state = STATE_ENDED;
                        return -1;
                    }
                    break;

                case STATE_READING_MOTION_PHOTO_VIDEO:
                    // The wrapper is rebuilt whenever the caller passes a different input object,
                    // so the sub extractor keeps reading the current input from metaStartPosition.
                    if (inputWrapper == null || input != this.input) {
                        this.input = input;
                        inputWrapper = new l_2(input, metaStartPosition);
                    }
                    int result = Objects.requireNonNull(subExtractor).a(inputWrapper, seekPosition);
                    if (result == 1) {
                        // Result 1 fills seekPosition for the sub extractor, which reads through a
                        // wrapper starting at metaStartPosition, so that offset is added back
                        // before returning.
                        seekPosition.a += metaStartPosition;
                    }
                    return result;

                case STATE_ENDED:
                    return -1;

                default:
                    throw new IllegalStateException();
            }
        }
    }

    @Override
    public final void release() {
        if (subExtractor != null) {
            subExtractor = null;
        }
    }
}
