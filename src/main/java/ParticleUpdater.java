/*
 * Steers an array of particles around a line segment whose end points sit in static fields of
 * other classes, and respawns each particle on a circle around a spawn origin once its tick count
 * passes its lifetime. updateParticles reads the end points and SessionState.radius and builds a
 * widened bounding box. It then either releases each particle, orbits it around a segment shrunk
 * to one point, or steers it along the vector to the nearest point on the segment. reset and
 * updateParticles both write spawnX, and the steering and respawn code read it with SpawnOrigin.y.
 * formatStackTrace turns a throwable into a single summary line.
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;

final class ParticleUpdater {

    /**
     * Set to null by reset, and by formatStackTrace when dummy is above -93; nothing here assigns
     * it a non-null value.
     */
    static Bitmap pending;
    /**
     * X of the spawn origin, paired with SpawnOrigin.y; the single-point side test and the respawn
     * position both read it.
     */
    static float spawnX;

    /**
     * Returns 8 for any level below 83, otherwise parses key as a base-10 int; a RuntimeException
     * is rewrapped with a label that shows only "{...}" or "null" in place of the key text.
     */
    static final int resolveCode(int level, String key) {
        try {
            if (level < 83) {
                return 8;
            }
            return TextUtils.parseIntRadix(true, 10, key, 0);
        } catch (RuntimeException ex) {
            throw ResetHelper.wrapException(ex, "wa.D(" + level + ',' + (null != key ? "{...}" : "null") + ')');
        }
    }

    /**
     * Besides clearing pending, this sets the spawn origin X that updateParticles uses for its
     * side test and for respawns.
     */
    public static void reset(int i) {
        try {
            pending = null;
            // 2321 is the only argument that leaves spawnX unchanged.
            if (i != 2321) {
                spawnX = -0.36597762F;
            }
        } catch (RuntimeException ex) {
            throw ResetHelper.wrapException(ex, "wa.B(" + i + ')');
        }
    }

    static final void updateParticles(int i) {
        int flag = loginapplet.flowFlag;
        try {
            int startX = ArchiveCodec.lineStartX;
            int endX = ClientState.lineEndX;
            int minX;
            int maxX;
            // Orders the x ends so minX is at most maxX; for startX 50 and endX 10 this gives minX
            // 10 and maxX 50.
            if (startX > endX) {
                maxX = startX;
                minX = endX;
                if (flag != 0) {
                    minX = startX;
                    maxX = endX;
                }
            } else {
                minX = startX;
                maxX = endX;
            }
            int startY = ArchiveLoader.lineStartY;
            int endY = ComponentRegistry.lineEndY;
            int minY;
            int maxY;
            if (startY > endY) {
                minY = endY;
                maxY = startY;
                if (flag != 0) {
                    minY = startY;
                    maxY = endY;
                }
            } else {
                minY = startY;
                maxY = endY;
            }
            // Direction of the segment from its start to its end, used by the distance test and by
            // the projection below.
            int dx = ClientState.lineEndX - startX;
            int dy = ComponentRegistry.lineEndY - startY;
            // bounding box of the line segment, widened by the radius
            int top = (int) (minY - SessionState.radius);
            int bottom = (int) (maxY + SessionState.radius);
            // With minX 10, maxX 50 and radius 5 the box spans x from 5 to 55; the float result is
            // truncated toward zero by the int cast.
            int left = (int) (minX - SessionState.radius);
            int right = (int) (maxX + SessionState.radius);
            // A small i overwrites spawnX before any particle reads it, so respawns in this call
            // use the new value.
            if (i < 3) {
                spawnX = -1.759699F;
            }
            int index = 0;
            do {
                // ~a >= ~b holds exactly when a <= b, so the loop stops once index reaches the
                // array length.
                if (~ClientState.particles.length >= ~index) {
                    return;
                }
                steer: {
                    // When both line ends are -1 there is no line, so every particle is released.
                    if (ClientState.particles[index].x < left || right < ClientState.particles[index].x || top > ClientState.particles[index].y || ClientState.particles[index].y > bottom || ClientState.lineEndX == -1 && ComponentRegistry.lineEndY == -1) {
                        ClientState.particles[index].update((byte) -95);
                        // Clearing the latch makes the side test run again the next time the
                        // particle comes near a single-point segment.
                        ClientState.particles[index].sideChosen = false;
                        if (flag == 0) {
                            break steer;
                        }
                    }
                    // the segment has collapsed to a single point
                    if (startX == ClientState.lineEndX && ~startY == ~ComponentRegistry.lineEndY) {
                        // Vector from the particle to the point that the segment has shrunk to.
                        float toEndX = ClientState.lineEndX - ClientState.particles[index].x;
                        float toEndY = ComponentRegistry.lineEndY - ClientState.particles[index].y;
                        float originToEndX = ClientState.lineEndX - spawnX;
                        float originToEndY = ComponentRegistry.lineEndY - SpawnOrigin.y;
                        if (!ClientState.particles[index].sideChosen) {
                            // The side of the spawn-origin line is sampled only on first contact.
                            // sideChosen latches the choice of active until the particle leaves
                            // the line's range.
                            float side = ComponentRegistry.sideOf(originToEndY, -SpawnOrigin.y + ClientState.particles[index].y, originToEndX, -spawnX + ClientState.particles[index].x, 0);
                            ClientState.particles[index].active = side < 0.0F;
                            ClientState.particles[index].sideChosen = true;
                        }
                        // (-toEndY, toEndX) is toEnd turned by a right angle; adding the velocity
                        // gives a sideways push, so the particle circles the point rather than
                        // heading straight at it.
                        float steerX = -toEndY + ClientState.particles[index].velocityX;
                        float steerY = toEndX + ClientState.particles[index].velocityY;
                        if (ClientState.particles[index].active) {
                            steerX += 0.12F * (SessionState.radius - toEndX);
                            steerY += 0.12F * (SessionState.radius - toEndY);
                        } else {
                            steerX = -1F * steerX + -0.15F * (SessionState.radius - toEndX);
                            steerY = -1F * steerY + -0.15F * (SessionState.radius - toEndY);
                            if (flag != 0) {
                                steerX += 0.12F * (SessionState.radius - toEndX);
                                steerY += 0.12F * (SessionState.radius - toEndY);
                            }
                        }
                        // Caps the steer at length 1 while keeping its direction: (3, 4) has
                        // length 5 and becomes (0.6, 0.8); shorter vectors pass through unchanged.
                        double length = Math.sqrt(steerX * steerX + steerY * steerY);
                        if (1.0D < length) {
                            double scale = 1.0D / length;
                            steerY = (float) (steerY * scale);
                            steerX = (float) (steerX * scale);
                        }
                        // advance takes the Y part before the X part, here and in the call at the
                        // end of the block.
                        ClientState.particles[index].advance((byte) -107, steerY, steerX);
                        if (flag == 0) {
                            break steer;
                        }
                    }
                    // Only particles closer to the segment than radius are steered; the rest are
                    // released and their side latch cleared.
                    if (!(Particle.distanceTo(ClientState.particles[index].y, startY, dx, ClientState.particles[index].x, startX, dy, 272) < SessionState.radius)) {
                        ClientState.particles[index].update((byte) -95);
                        ClientState.particles[index].sideChosen = false;
                        if (flag == 0) {
                            break steer;
                        }
                    }
                    // nearest point on the segment
                    float projection = WrappedException.dotProduct(24123, dx, ClientState.particles[index].x - startX, ClientState.particles[index].y - startY, dy);
                    float nearestX;
                    float nearestY;
                    // A projection at or before the start clamps to (startX, startY). At or past
                    // lengthSquared it clamps to the line end. Otherwise fraction = projection /
                    // lengthSquared lies strictly between 0 and 1.
                    if (!(projection <= 0.0F)) {
                        // For start (0, 0) with dx 10 and dy 0, a projection of 40 against a
                        // lengthSquared of 100 gives fraction 0.4 and nearest point (4, 0).
                        float lengthSquared = WrappedException.dotProduct(24123, dx, dx, dy, dy);
                        float fraction;
                        if (lengthSquared <= projection) {
                            nearestX = ClientState.lineEndX;
                            nearestY = ComponentRegistry.lineEndY;
                            if (flag != 0) {
                                fraction = projection / lengthSquared;
                                nearestX = startX + fraction * dx;
                                nearestY = startY + fraction * dy;
                            }
                        } else {
                            fraction = projection / lengthSquared;
                            nearestX = startX + fraction * dx;
                            nearestY = startY + fraction * dy;
                        }
                        if (flag != 0) {
                            nearestX = startX;
                            nearestY = startY;
                        }
                    } else {
                        nearestX = startX;
                        nearestY = startY;
                    }
                    // Vector from the nearest point to the particle, scaled to unit length when
                    // longer than 1; the call below negates it, so advance gets the direction from
                    // the particle toward the segment.
                    float awayX = -nearestX + ClientState.particles[index].x;
                    float awayY = -nearestY + ClientState.particles[index].y;
                    double distance = Math.sqrt(awayX * awayX + awayY * awayY);
                    if (1.0D < distance) {
                        double awayScale = (float) (1.0D / distance);
                        awayX = (float) (awayX * awayScale);
                        awayY = (float) (awayY * awayScale);
                    }
                    ClientState.particles[index].advance((byte) -107, -awayY, -awayX);
                }
                // Every particle reaches this line, including released ones, because each break
                // steer exits to here.
                ClientState.particles[index].tick++;
                // re-initialise on a random point of a circle around the spawn origin once tick passes lifetime
                if (ClientState.particles[index].tick > ClientState.particles[index].lifetime) {
                    // The angle is spread evenly over [0, 2π), so respawn points cover the whole
                    // circle.
                    double angle = 2D * ArchiveCodec.random.nextDouble() * Math.PI;
                    // nextInt() % 50 lies between -49 and 49, so its absolute value gives a
                    // lifetime from 150 to 199.
                    int lifetime = 150 + Math.abs(ArchiveCodec.random.nextInt() % 50);
                    float directionX = (float) Math.cos(angle);
                    float directionY = (float) Math.sin(angle);
                    // The respawn point lies 15 units from (spawnX, SpawnOrigin.y) along the unit
                    // direction (directionX, directionY), which also becomes the start velocity.
                    ClientState.particles[index].init(15F * directionX + spawnX, directionY, false, directionX, lifetime, directionY * 15F + SpawnOrigin.y);
                }
                index++;
            } while (flag == 0);
        } catch (RuntimeException ex) {
            throw ResetHelper.wrapException(ex, "wa.A(" + i + ')');
        }
    }

    /**
     * Builds "message | frame frame ... | description". The prefix appears only for a
     * WrappedException, whose cause supplies the trace. Each frame is a method name, plus ":line"
     * when the source is known. The description is the first line that printStackTrace prints.
     */
    static final String formatStackTrace(byte dummy, Throwable throwable) throws IOException {
        int flag = loginapplet.flowFlag;
        try {
            String result = "";
            if (throwable instanceof WrappedException || flag != 0) {
                WrappedException wrapped = (WrappedException) throwable;
                throwable = wrapped.cause;
                result = wrapped.message + " | ";
            }
            StringWriter writer = new StringWriter();
            PrintWriter printer = new PrintWriter(writer);
            throwable.printStackTrace(printer);
            if (dummy > -93) {
                pending = null;
            }
            // Closing the printer flushes the printed trace into the writer before its text is
            // read back.
            printer.close();
            BufferedReader reader = new BufferedReader(new StringReader(writer.toString()));
            // The first line holds the throwable's own description; it is held back and appended
            // at the end.
            String description = reader.readLine();
            do {
                String line = reader.readLine();
                if (line == null) {
                    break;
                }
                int open = line.indexOf('(');
                // The search for ')' starts after '(' so a ')' earlier in the line is skipped;
                // with no '(' it searches from index 0.
                int close = line.indexOf(')', 1 + open);
                String frame = line;
                // ~open != 0 means '(' was found.
                if (0 != ~open) {
                    frame = line.substring(0, open);
                    if (flag != 0) {
                        frame = line;
                    }
                }
                frame = frame.trim();
                // Keeps the text after the last space, then after the last tab, dropping the "at"
                // prefix; a line without '(', such as "\t... 3 more", contributes only "more".
                frame = frame.substring(1 + frame.lastIndexOf(' '));
                frame = frame.substring(1 + frame.lastIndexOf('\t'));
                result += frame;
                if (-1 != open && -1 != close) {
                    int source = line.indexOf(".java:", open);
                    // This holds exactly when source is 0 or more, that is when ".java:" occurs
                    // after '('.
                    if (~source <= -1) {
                        // source points at the '.' of ".java:", so source + 5 keeps the colon. For
                        // "\tat Foo.bar(Foo.java:42)" the frame becomes "Foo.bar:42". Frames
                        // without ".java:", such as "Native Method", keep only the name.
                        result = result + line.substring(source + 5, close);
                    }
                }
                // A space separates frames, so the result keeps a trailing space before the final
                // "| ".
                result += ' ';
            } while (flag == 0);
            result += "| " + description;
            return result;
        } catch (RuntimeException ex) {
            // RuntimeExceptions pass through unchanged here, unlike in the other methods; an
            // IOException from readLine propagates through the throws clause.
            throw ex;
        }
    }

}
