import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;

final class ParticleUpdater {

    static Bitmap pending;
    static float offsetX;

    static final int resolveCode(int level, String key) {
        try {
            // Levels below 83 always give 8 without parsing key.
            if (level < 83) {
                return 8;
            }
            return TextUtils.parseIntRadix(true, 10, key, 0);
        } catch (RuntimeException runtimeexception) {
            // Only whether key is null is recorded, never its text.
            throw ResetHelper.wrapException(runtimeexception, "wa.D(" + level + ',' + (null != key ? "{...}" : "null") + ')');
        }
    }

    public static void reset(int i) {
        try {
            pending = null;
            // 2321 is the only argument that leaves offsetX unchanged.
            if (i != 2321) {
                offsetX = -0.36597762F;
            }
        } catch (RuntimeException runtimeexception) {
            throw ResetHelper.wrapException(runtimeexception, "wa.B(" + i + ')');
        }
    }

    static final void updateParticles(int i) {
        int flag = loginapplet.flowFlag;
        try {
            int l = ArchiveCodec.lineStartX;
            int i1 = ClientState.lineEndX;
            int j1;
            int k1;
            if (l > i1) {
                k1 = l;
                j1 = i1;
                if (flag != 0) {
                    j1 = l;
                    k1 = i1;
                }
            } else {
                j1 = l;
                k1 = i1;
            }
            int l1 = ArchiveLoader.lineStartY;
            int i2 = ComponentRegistry.lineEndY;
            int j2;
            int k2;
            if (l1 > i2) {
                j2 = i2;
                k2 = l1;
                if (flag != 0) {
                    j2 = l1;
                    k2 = i2;
                }
            } else {
                j2 = l1;
                k2 = i2;
            }
            int l2 = ClientState.lineEndX - l;
            int i3 = ComponentRegistry.lineEndY - l1;
            // bounding box of the line segment, widened by the radius
            int j3 = (int) (j2 - SessionState.radius);
            int k3 = (int) (k2 + SessionState.radius);
            int l3 = (int) (j1 - SessionState.radius);
            int i4 = (int) (k1 + SessionState.radius);
            if (i < 3) {
                offsetX = -1.759699F;
            }
            int j4 = 0;
            do {
                // ~a >= ~b holds exactly when a <= b, so the loop stops once j4 reaches the array
                // length.
                if (~ClientState.particles.length >= ~j4) {
                    return;
                }
                steer: {
                    // speedX is tested against the vertical bounds here and is used as the
                    // particle's y below. When both line ends are -1 there is no line, so every
                    // particle is released.
                    if (ClientState.particles[j4].posX < l3 || i4 < ClientState.particles[j4].posX || j3 > ClientState.particles[j4].speedX || ClientState.particles[j4].speedX > k3 || ClientState.lineEndX == -1 && ComponentRegistry.lineEndY == -1) {
                        ClientState.particles[j4].update((byte) -95);
                        ClientState.particles[j4].enabled = false;
                        if (flag == 0) {
                            break steer;
                        }
                    }
                    // the segment has collapsed to a single point
                    if (l == ClientState.lineEndX && ~l1 == ~ComponentRegistry.lineEndY) {
                        float f = ClientState.lineEndX - ClientState.particles[j4].posX;
                        float f1 = ComponentRegistry.lineEndY - ClientState.particles[j4].speedX;
                        float f2 = ClientState.lineEndX - offsetX;
                        float f3 = ComponentRegistry.lineEndY - SpawnOrigin.baseY;
                        if (!ClientState.particles[j4].enabled) {
                            // The side of the spawn-origin line is sampled only on first contact.
                            // enabled latches the choice of active until the particle leaves the
                            // line's range.
                            float f4 = ComponentRegistry.sideOf(f3, -SpawnOrigin.baseY + ClientState.particles[j4].speedX, f2, -offsetX + ClientState.particles[j4].posX, 0);
                            ClientState.particles[j4].active = f4 < 0.0F;
                            ClientState.particles[j4].enabled = true;
                        }
                        float f5 = -f1 + ClientState.particles[j4].posY;
                        float f6 = f + ClientState.particles[j4].speedY;
                        if (ClientState.particles[j4].active) {
                            f5 += 0.12F * (SessionState.radius - f);
                            f6 += 0.12F * (SessionState.radius - f1);
                        } else {
                            f5 = -1F * f5 + -0.15F * (SessionState.radius - f);
                            f6 = -1F * f6 + -0.15F * (SessionState.radius - f1);
                            if (flag != 0) {
                                f5 += 0.12F * (SessionState.radius - f);
                                f6 += 0.12F * (SessionState.radius - f1);
                            }
                        }
                        // Clamps the steering vector to length at most 1. For example (3, 4) has
                        // length 5 and becomes (0.6, 0.8), while shorter vectors pass through
                        // unchanged.
                        double d = Math.sqrt(f5 * f5 + f6 * f6);
                        if (1.0D < d) {
                            double d1 = 1.0D / d;
                            f6 = (float) (f6 * d1);
                            f5 = (float) (f5 * d1);
                        }
                        ClientState.particles[j4].advance((byte) -107, f6, f5);
                        if (flag == 0) {
                            break steer;
                        }
                    }
                    // The negated test also releases the particle when the distance is NaN.
                    if (!(Particle.distanceTo(ClientState.particles[j4].speedX, l1, l2, ClientState.particles[j4].posX, l, i3, 272) < SessionState.radius)) {
                        ClientState.particles[j4].update((byte) -95);
                        ClientState.particles[j4].enabled = false;
                        if (flag == 0) {
                            break steer;
                        }
                    }
                    // nearest point on the segment
                    float f7 = WrappedException.dotProduct(24123, l2, ClientState.particles[j4].posX - l, ClientState.particles[j4].speedX - l1, i3);
                    float f8;
                    float f9;
                    // A projection at or before the start clamps to (l, l1). At or past the
                    // squared length f10 it clamps to the line end. Otherwise f11 = f7 / f10 lies
                    // strictly between 0 and 1.
                    if (!(f7 <= 0.0F)) {
                        float f10 = WrappedException.dotProduct(24123, l2, l2, i3, i3);
                        float f11;
                        if (f10 <= f7) {
                            f8 = ClientState.lineEndX;
                            f9 = ComponentRegistry.lineEndY;
                            if (flag != 0) {
                                f11 = f7 / f10;
                                f8 = l + f11 * l2;
                                f9 = l1 + f11 * i3;
                            }
                        } else {
                            f11 = f7 / f10;
                            f8 = l + f11 * l2;
                            f9 = l1 + f11 * i3;
                        }
                        if (flag != 0) {
                            f8 = l;
                            f9 = l1;
                        }
                    } else {
                        f8 = l;
                        f9 = l1;
                    }
                    float f12 = -f8 + ClientState.particles[j4].posX;
                    float f13 = -f9 + ClientState.particles[j4].speedX;
                    double d2 = Math.sqrt(f12 * f12 + f13 * f13);
                    if (1.0D < d2) {
                        double d3 = (float) (1.0D / d2);
                        f12 = (float) (f12 * d3);
                        f13 = (float) (f13 * d3);
                    }
                    ClientState.particles[j4].advance((byte) -107, -f13, -f12);
                }
                ClientState.particles[j4].tick++;
                // re-initialise on a random point of a circle around the spawn origin once tick passes index
                if (ClientState.particles[j4].tick > ClientState.particles[j4].index) {
                    double d4 = 2D * ArchiveCodec.random.nextDouble() * 3.1415926535897931D;
                    // abs(nextInt() % 50) is 0..49, so the new lifetime is 150..199 ticks.
                    int l4 = 150 + Math.abs(ArchiveCodec.random.nextInt() % 50);
                    float f14 = (float) Math.cos(d4);
                    float f15 = (float) Math.sin(d4);
                    // The respawn point lies 15 units from (offsetX, baseY) along the unit
                    // direction (f14, f15), which also becomes the start velocity.
                    ClientState.particles[j4].init(15F * f14 + offsetX, f15, false, f14, l4, f15 * 15F + SpawnOrigin.baseY);
                }
                j4++;
            } while (flag == 0);
        } catch (RuntimeException runtimeexception) {
            throw ResetHelper.wrapException(runtimeexception, "wa.A(" + i + ')');
        }
    }

    static final String formatStackTrace(byte byte0, Throwable throwable) throws IOException {
        int flag = loginapplet.flowFlag;
        try {
            String s = "";
            // A WrappedException is replaced by its cause, and its message leads the result
            // followed by " | ".
            if (throwable instanceof WrappedException || flag != 0) {
                WrappedException wrappedexception = (WrappedException) throwable;
                throwable = wrappedexception.cause;
                s = wrappedexception.message + " | ";
            }
            StringWriter stringwriter = new StringWriter();
            PrintWriter printwriter = new PrintWriter(stringwriter);
            throwable.printStackTrace(printwriter);
            if (byte0 > -93) {
                pending = null;
            }
            printwriter.close();
            String s1 = stringwriter.toString();
            BufferedReader bufferedreader = new BufferedReader(new StringReader(s1));
            // The first line is the exception's own description. It is appended last, after "| ".
            String s2 = bufferedreader.readLine();
            do {
                String s3 = bufferedreader.readLine();
                if (s3 == null) {
                    break;
                }
                int i = s3.indexOf('(');
                int j = s3.indexOf(')', 1 + i);
                String s4 = s3;
                // ~i != 0 means '(' was found.
                if (0 != ~i) {
                    s4 = s3.substring(0, i);
                    if (flag != 0) {
                        s4 = s3;
                    }
                }
                s4 = s4.trim();
                // Keeps only the last space- or tab-separated token, dropping the leading "at".
                s4 = s4.substring(1 + s4.lastIndexOf(' '));
                s4 = s4.substring(1 + s4.lastIndexOf('\t'));
                s += s4;
                if (-1 != i && -1 != j) {
                    int k = s3.indexOf(".java:", i);
                    if (~k <= -1) {
                        // k points at the '.' of ".java:", so k + 5 keeps the colon. For "\tat
                        // Foo.bar(Foo.java:42)" the frame becomes "Foo.bar:42". Frames without
                        // ".java:", such as "Native Method", keep only the name.
                        s = s + s3.substring(k + 5, j);
                    }
                }
                s += ' ';
            } while (flag == 0);
            s += "| " + s2;
            return s;
        } catch (RuntimeException runtimeexception) {
            throw runtimeexception;
        }
    }

}
