/*
 * Draws minimap markers and runs the client's login handshake as a staged state machine.
 * drawSprite rotates and scales a marker's offset from the minimap centre by the current angle and
 * zoom. Markers within radius 50 are drawn whole; those between 50 and 80 are clipped row by row
 * to the patch's per-row spans; farther ones are skipped. runLoginState keeps its progress in
 * GameApplet.loginStage and is meant to be called repeatedly: each call falls through the stage
 * checks in order, so several ready stages can finish in one call, and it returns early wherever
 * it must wait for the network. Timeouts and IOExceptions switch between two ports and restart at
 * stage 0, or report an error once the retry counter is positive.
 */
import java.io.IOException;
import java.math.BigInteger;
import java.net.Socket;
import java.security.SecureRandom;
import java.util.Iterator;

public final class GameClient {

    /**
     * Clip rectangle edges; the copy constructor duplicates all four.
     */
    int clipLeft;
    int clipTop;
    int clipRight;
    int clipBottom;

    static Sprite[] spriteCache;

    GameClient(GameClient src) {
        // Copies the clip bounds from another instance
        this.clipLeft = src.clipLeft;
        this.clipTop = src.clipTop;
        this.clipRight = src.clipRight;
        this.clipBottom = src.clipBottom;
    }

    GameClient() {
    }

    /**
     * x and y are the screen position of the patch's top-left corner, added to every pixel index.
     * dx and dy are the marker's offset from the minimap centre. Nothing is drawn for a null
     * sprite or when dx²+dy² exceeds 6400, a distance above 80; for example dx=60, dy=0 gives 3600
     * and is drawn.
     */
    static final void drawSprite(int x, int y, int dx, int dy, Sprite sprite, TerrainPatch patch) {
        if (sprite != null) {
            // Sums the minimap angle and camera yaw and masks with 2047, giving an index from 0 to
            // 2047 into the Geometry tables.
            int angle = (GameApplet.minimapAngle * 1847328669 + GameApplet.cameraYaw * -1072839225 & 2047);
           
            if ((dx * dx + dy * dy) <= 6400) {
                int sin = Geometry.x[angle];
                int cos = Geometry.y[angle];
                // Both table values are scaled by 256/(zoom+256). A zoom of 0 leaves them
                // unchanged, and a positive zoom shrinks the rotated offset toward the centre.
                sin = sin * 256 / (GameApplet.minimapZoom * 461573195 + 256);
                cos = cos * 256 / (GameApplet.minimapZoom * 461573195 + 256);
                // Rotates (dx, dy) by the angle. The right shift by 16 scales the products of
                // table values and offsets back down to pixel units.
                int rotatedX = dy * sin + dx * cos >> 16;
                int rotatedY = dy * cos - dx * sin >> 16;

                // Between radius 50 and 80 a marker can overlap the patch edge, so it is clipped
                // against the patch shape. At 50 or less (up to 2500) the plain draw in the else
                // branch is used.
                if ((dx * dx + dy * dy) > 2500) {//outer circle
                    // Centres the sprite on the patch centre plus the rotated offset; rotatedY is
                    // subtracted because screen rows grow downward. Example: patch width 152,
                    // fullWidth 10 and rotatedX 20 give left = 76 - 5 + 20 = 91.
                    int left = patch.width * -2016633209 / 2 - sprite.fullWidth / 2 + rotatedX;
                    int top = patch.height * -633411239 / 2 - rotatedY - sprite.fullHeight / 2;
                    int patchWidth = patch.width * -2016633209;
                    int patchHeight = patch.height * -633411239;
                    // For each patch row, ys gives the first visible column and xs gives how many
                    // columns are visible; rowStarts is the same array as ys.
                    int[] ys = patch.ys;
                    int[] xs = patch.xs;
                    int[] rowStarts = ys;
                    int maxHeight = patchHeight;
                    int maxWidth = patchWidth;
                    int baseY = y;
                    int baseX = x;
                    int drawX = left;
                    int drawY = top;
                    Sprite source = sprite;
                    int firstRow = 0;
                    // Sprite rows above the patch top are skipped. For example, drawY = -3 starts
                    // at sprite row 3.
                    if (drawY < 0) {
                        firstRow = -drawY;
                    }

                    int lastRow = source.height;
                    // Stops at the patch bottom. With patch height 152, drawY 148 and sprite
                    // height 10, lastRow becomes 4.
                    if (drawY + lastRow > maxHeight) {
                        lastRow = maxHeight - drawY;
                    }

                    int skipLeft = 0;
                    // Columns left of the patch's left edge are skipped in every row.
                    if (drawX < 0) {
                        skipLeft = -drawX;
                    }

                    // Index into Rasterizer.pixels of the first pixel drawn, in row-major order
                    // with stride Rasterizer.width. Example: baseX 500, drawX 10, baseY 4, drawY
                    // 20, no skips, width 765 gives 510 + 24*765 = 18870.
                    int pixelOffset = baseX + drawX + skipLeft + (baseY + drawY + firstRow) * Rasterizer.width;
                    // Patch row matching the first drawn sprite row; it indexes both span tables
                    // and moves forward one per loop pass through xs[row++].
                    int row = drawY + firstRow;

                    // each row is clipped against the patch's visible span for that row
                    for(int rowIndex = firstRow; rowIndex < lastRow; ++rowIndex) {
                        int rowStart = rowStarts[row];
                        int rowLength = xs[row++];
                        int dest = pixelOffset;
                        int startColumn = skipLeft;
                        // If this row's span begins right of the sprite's left edge, drawing
                        // starts at that column, and dest moves forward by the columns skipped
                        // beyond skipLeft. Example: drawX 10, rowStart 14 and skipLeft 0 give
                        // startColumn 4 and dest + 4.
                        if (drawX < rowStart) {
                            startColumn = rowStart - drawX;
                            dest = pixelOffset + (startColumn - skipLeft);
                        }

                        int endColumn;
                        // Clamps the last column to the span's end. Example: drawX 10, sprite
                        // width 12, rowStart 0, rowLength 18 gives endColumn 8.
                        if (drawX + source.width <= rowStart + rowLength) {
                            endColumn = source.width;
                        } else {
                            endColumn = rowStart + rowLength - drawX;
                        }

                        for(int column = startColumn; column < endColumn; ++column) {
                            int pixel = source.pixels[column + rowIndex * source.width];
                            // A zero pixel is treated as transparent; dest still advances so later
                            // columns stay aligned.
                            if (pixel != 0) {
                                Rasterizer.pixels[dest++] = pixel;
                            } else {
                                ++dest;
                            }
                        }

                        // Moves down one raster row whatever was clipped, because dest is
                        // recomputed from pixelOffset at the start of each row.
                        pixelOffset += Rasterizer.width;
                    }

                } else {//if its inside we draw this(normal)
                    // Same centring formula as the clipped path, drawn whole through Sprite.draw
                    // without span clipping.
                    sprite.draw(rotatedX + x + patch.width * -2016633209 / 2 - sprite.fullWidth / 2, y + patch.height * -633411239 / 2 - rotatedY - sprite.fullHeight / 2);
                }
            }
        }
    }

    static final void runLoginState() {
        try {
            // Stage 0 closes any previous stream, drops a pending connect task, zeroes the idle
            // counter and moves to stage 1.
            if (GameApplet.loginStage * 638704689 == 0) {
                if (NetworkConnection.stream != null) {
                    NetworkConnection.stream.close();
                    NetworkConnection.stream = null;
                }

                ConnectionState.sharedRandom = null;
                GameApplet.connectPending = false;
                GameApplet.idleTicks = 0;
                GameApplet.loginStage = 362544337/*setState 1*/;
            }

            if (GameApplet.loginStage * 638704689 == 1) {
                // Opens the socket through the worker only once per attempt; the returned task is
                // kept in sharedRandom until it finishes. Until dirty becomes 1 or 2 the stage
                // stays at 1 and later calls check again.
                if (ConnectionState.sharedRandom == null) {
                    NetworkWorker manager = Platform.taskManager;
                    String label = PortConfig.host;
                    int port = SortEntry.currentPort * 751829209;
                    String host = label;
                    NetworkWorker taskManager = manager;
                    ConnectionState.sharedRandom = manager.enqueue(1, port, host);
                }

                // Status 2 marks a failed connect; the thrown IOException goes to the catch
                // block's port switch and retry.
                if (ConnectionState.sharedRandom.dirty == 2) {
                    throw new IOException();
                }

                if (ConnectionState.sharedRandom.dirty == 1) {
                    // Status 1 means cache holds the connected Socket. Clearing the task lets a
                    // later return to stage 1 enqueue a fresh connect.
                    NetworkConnection.stream = new SocketStream((Socket) ConnectionState.sharedRandom.cache, Platform.taskManager);
                    ConnectionState.sharedRandom = null;
                    GameApplet.loginStage = 725088674/*setState 2*/;
                }
            }

            if (GameApplet.loginStage * 638704689 == 2) {
                // Stage 2 sends the single byte 14 as the opening request and clears the input
                // offset ready for the reply.
                GameApplet.outBuffer.offset = 0;
                GameApplet.outBuffer.putByte(14);
                NetworkConnection.stream.writeBuffered(GameApplet.outBuffer.data, 0, 1);
                GameApplet.inBuffer.offset = 0;
                GameApplet.loginStage = 1087633011/*setState 3*/;
            }

            if (GameApplet.loginStage * 638704689 == 3) {
                // Both audio players are marked for refill on both sides of the read of the handshake reply,
                // so a stall here is not counted as audio lag.
                if (GameState.musicPlayer != null) {
                    GameState.musicPlayer.needsRefill = true;
                }

                if (Archive.config != null) {
                    Archive.config.needsRefill = true;
                }

                // A nonzero reply byte is passed to handleLoginResponse and ends this call. Zero
                // moves straight to stage 5.
                int response = NetworkConnection.stream.read();
                if (GameState.musicPlayer != null) {
                    GameState.musicPlayer.needsRefill = true;
                }

                if (Archive.config != null) {
                    Archive.config.needsRefill = true;
                }

                if (response != 0) {
                    WorldUtil.handleLoginResponse(response);
                    return;
                }

                GameApplet.inBuffer.offset = 0;
                GameApplet.loginStage = 1812721685/*setState 5*/;
            }

            if (GameApplet.loginStage * 638704689 == 5) {
                SecureRandom random = new SecureRandom();
                // Four random ints, each from 0 to 99,999,998, because nextDouble is below 1 and
                // the product is truncated. They travel inside the encrypted block and later seed
                // both stream ciphers.
                int[] seeds = new int[]{(int) (random.nextDouble() * 9.9999999E7D), (int) (random.nextDouble() * 9.9999999E7D), (int) (random.nextDouble() * 9.9999999E7D), (int) (random.nextDouble() * 9.9999999E7D)};
                GameApplet.outBuffer.offset = 0;
                // Starts the RSA block in outBuffer: byte 1, the mode index, the four seeds, a
                // mode-dependent field, then the password.
                GameApplet.outBuffer.putByte(1);
                ScriptMode mode = NpcProtocol.mode;
               
                GameApplet.outBuffer.putByte(mode.index * 100455531);
                GameApplet.outBuffer.putInt(seeds[0]);
                GameApplet.outBuffer.putInt(seeds[1]);
                GameApplet.outBuffer.putInt(seeds[2]);
                GameApplet.outBuffer.putInt(seeds[3]);
               
                // Modes 0 to 3 each handle their own field. Code 0 writes the token saved under
                // this username's hash, codes 2 and 3 write the authenticator value, and each case
                // also moves the write offset directly.
                switch(NpcProtocol.mode.code * 1595593885) {
                case 0:
                    GameApplet.outBuffer.putInt(((Integer)UpdateThread.audioPlayer.params.get(StringHasher.hashString(NpcProtocol.username))).intValue());
                    GameApplet.outBuffer.offset += 920886596;
                    break;
                case 1:
                    GameApplet.outBuffer.offset += 1841773192;
                    break;
                case 2:
                case 3:
                    GameApplet.outBuffer.putMedium(PathWriter.authenticatorValue * 1582697257);
                    GameApplet.outBuffer.offset -= 2070117227;
                }

                GameApplet.outBuffer.putString(NpcProtocol.password);
                BitBuffer xxx = GameApplet.outBuffer;
                BigInteger exponent = RsaKeys.publicExponent;
                BigInteger modulus = RsaKeys.modulus;
                // Encrypts outBuffer's contents in place with the public exponent and modulus,
                // before their bytes are copied into loginBuffer.
                xxx.encryptRsa(exponent, modulus);
                GameApplet.loginBuffer.offset = 0;
                // The outer packet starts with type 18 when gameState is 40, and 16 otherwise.
                if (GameApplet.gameState * -684224463 == 40) {
                    GameApplet.loginBuffer.putByte(18);
                } else {
                    GameApplet.loginBuffer.putByte(16);
                }

                // Writes a zero length placeholder. lengthStart records the offset just after it,
                // so putShortAt below can be given the number of bytes written since.
                GameApplet.loginBuffer.putShort(0);
                int lengthStart = GameApplet.loginBuffer.offset * 1736753585;
                // The int 88 comes first, then exactly the encrypted bytes in outBuffer up to its
                // current offset.
                GameApplet.loginBuffer.putInt(88);
                GameApplet.loginBuffer.writeBytes(GameApplet.outBuffer.data, 0, GameApplet.outBuffer.offset * 1736753585);
                int payloadStart = GameApplet.loginBuffer.offset;
                GameApplet.loginBuffer.putString(NpcProtocol.username);
                int membersBit = GameApplet.members ? 1 : 0;
                boolean extraFlag = NpcProtocol.debugFlag;
                // The members flag occupies bit 1: members sends 2, others send 0.
                GameApplet.loginBuffer.putByte(membersBit << 1);
                GameApplet.loginBuffer.putShort(WidgetLayout.clickCount * 2104430923);
                GameApplet.loginBuffer.putShort(HuffmanCodec.activeCount * -1064642111);
                PacketWriter.write(GameApplet.loginBuffer);
                GameApplet.loginBuffer.putString(GameApplet.configString);
                GameApplet.loginBuffer.putInt(GameApplet.clientFlags * 742258379);
                GameApplet.loginBuffer.writeBytes(Globals.configure(16, 16, false), 0, 16);
                SystemInfo info = UrlRequest.systemInfo;
                // Must equal the bytes writeTo produces, because the whole data array is copied
                // below: two bytes per string plus 38 fixed bytes. Six strings of length 5 give
                // 6*7 + 38 = 80.
                int infoSize = info.title.length() + 2 + 38 + info.description.length() + 2 + info.tag.length() + 2 + info.code.length() + 2 + info.label.length() + 2 + info.notes.length() + 2;
                PacketBuffer infoBuffer = new PacketBuffer(infoSize);
                UrlRequest.systemInfo.writeTo(infoBuffer);
                GameApplet.loginBuffer.writeBytes(infoBuffer.data, 0, infoBuffer.data.length);
                GameApplet.loginBuffer.putByte(PacketProcessor.languageId * 1424975117);
                // Sixteen archive hashes follow in a fixed order that the receiver reads in
                // sequence, so entries must not be reordered.
                GameApplet.loginBuffer.putInt(WorldUtil.skeletonArchive.hash * -212693501);
                GameApplet.loginBuffer.putInt(FileRequest.skinArchive.hash * -212693501);
                GameApplet.loginBuffer.putInt(ComponentConfig.configArchive.hash * -212693501);
                GameApplet.loginBuffer.putInt(ComponentConfig.interfaceArchive.hash * -212693501);
                GameApplet.loginBuffer.putInt(GameApplet.loaderB.hash * -212693501);
                GameApplet.loginBuffer.putInt(NameEntry.mapsArchive.hash * -212693501);
                GameApplet.loginBuffer.putInt(ClientCommands.fontSource.hash * -212693501);
                GameApplet.loginBuffer.putInt(SettingsUpdater.modelArchive.hash * -212693501);
                GameApplet.loginBuffer.putInt(WorldUtil.spriteArchive.hash * -212693501);
                GameApplet.loginBuffer.putInt(ScriptEvent.textureArchive.hash * -212693501);
                GameApplet.loginBuffer.putInt(Archive.binaryArchive.hash * -212693501);
                GameApplet.loginBuffer.putInt(NetworkWorker.jingleArchive.hash * -212693501);
                GameApplet.loginBuffer.putInt(SocketStream.scriptArchive.hash * -212693501);
                GameApplet.loginBuffer.putInt(Resources.fontArchive.hash * -212693501);
                GameApplet.loginBuffer.putInt(SceneObject4.vorbisArchive.hash * -212693501);
                GameApplet.loginBuffer.putInt(GameApplet.loaderA.hash * -212693501);
                // Patches the placeholder with the count of bytes after lengthStart. If
                // lengthStart is 3 and the final offset is 300, the value is 297.
                GameApplet.loginBuffer.putShortAt(GameApplet.loginBuffer.offset * 1736753585 - lengthStart);
                NetworkConnection.stream.writeBuffered(GameApplet.loginBuffer.data, 0, GameApplet.loginBuffer.offset * 1736753585);
                // outBuffer's cipher is set from the seeds before each is raised by 50, and
                // inBuffer's after, so the two directions use different seeds. The loop must stay
                // between the two calls.
                GameApplet.outBuffer.setCipher(seeds);

                for(int i = 0; i < 4; ++i) {
                    seeds[i] += 50;
                }

                GameApplet.inBuffer.setCipher(seeds);
                GameApplet.loginStage = -2119701274/*setState 6*/;
            }

            // Stage 6 waits for one reply byte. 21 with gameState 20 waits in stage 7, 2 reads the
            // success data in stage 9, 15 with gameState 40 resets the login state, 23 restarts at
            // stage 0 while the retry counter is not positive, and 29 reads a progress message in
            // stage 11. Any other value goes to handleLoginResponse.
            if (GameApplet.loginStage * 638704689 == 6 && NetworkConnection.stream.available() > 0) {
                int response = NetworkConnection.stream.read();
                if (response == 21 && GameApplet.gameState * -684224463 == 20) {
                    GameApplet.loginStage = -1757156937/*setState 7*/;
                } else if (response == 2) {
                    GameApplet.loginStage = -1032068263/*setState 9*/;
                } else if (response == 15 && GameApplet.gameState * -684224463 == 40) {
                    WorldUtil.resetLoginState();
                    return;
                } else if (response == 23 && GameApplet.retryCount * -857753919 <= 0) {
                    GameApplet.retryCount -= 1937123007;
                    GameApplet.loginStage = 0;
                } else {
                    if (response != 29) {
                        WorldUtil.handleLoginResponse(response);
                        return;
                    }

                    GameApplet.loginStage = -306979589;/*setState 11*/
                }
            }

            if (GameApplet.loginStage * 638704689 == 7 && NetworkConnection.stream.available() > 0) {
                // The byte read plus 3 sets the countdown that stage 8 shows and counts down.
                GameApplet.delayTicks = (NetworkConnection.stream.read() + 3) * -1274447284;
                GameApplet.loginStage = -1394612600/*setState 8*/;
            }

            if (GameApplet.loginStage * 638704689 == 8) {
                GameApplet.idleTicks = 0;
                // The countdown divided by 60 is an int, so adding it to the third line's text
                // prints the whole number in front of that text.
                Dialogs.showMessage(ChatText.worldWaitTop, ChatText.worldWaitMiddle, -104756715 * GameApplet.delayTicks / 60 + ChatText.worldWaitBottom);
                GameApplet.delayTicks -= 265090365;
                // Returns each call until the countdown is no longer positive, then retries from
                // stage 0. The else below means stage 8 never reaches the idle timeout.
                if (GameApplet.delayTicks * -104756715 > 0) {
                    return;
                }

                GameApplet.loginStage = 0;
            } else {
                // Waits for all 13 fixed bytes: flag 1, token 4, rights 1, chat 1, player index 2,
                // members level 1, opcode 1 and length 2.
                if (GameApplet.loginStage * 638704689 == 9 && NetworkConnection.stream.available() >= 13) {
                    boolean hasToken = NetworkConnection.stream.read() == 1;
                    NetworkConnection.stream.readFully(GameApplet.inBuffer.data, 0, 4);
                    GameApplet.inBuffer.offset = 0;
                    if (hasToken) {
                        // The four token bytes are combined high byte first into one int.
                        int token = GameApplet.inBuffer.readUnsignedByte2() << 24;
                        token |= GameApplet.inBuffer.readUnsignedByte2() << 16;
                        token |= GameApplet.inBuffer.readUnsignedByte2() << 8;
                        token |= GameApplet.inBuffer.readUnsignedByte2();
                        int nameHash = StringHasher.hashString(NpcProtocol.username);
                        // Keeps at most 10 saved tokens. When the map is full and this name is
                        // new, the first entry from the iterator is removed before the put, then
                        // the settings are saved.
                        if (UpdateThread.audioPlayer.params.size() >= 10 && !UpdateThread.audioPlayer.params.containsKey(nameHash)) {
                            Iterator iterator = UpdateThread.audioPlayer.params.entrySet().iterator();
                            iterator.next();
                            iterator.remove();
                        }

                        UpdateThread.audioPlayer.params.put(nameHash, token);
                        SettingsStore.persistSettings();
                    }

                    GameApplet.rights = NetworkConnection.stream.read() * 381650523;
                    GameApplet.chatEnabled = NetworkConnection.stream.read() == 1;
                    // The player index is read as two bytes, high byte first, combined through the
                    // shift by 8.
                    GameApplet.localPlayerIndex = NetworkConnection.stream.read() * -435565545;
                    GameApplet.localPlayerIndex = GameApplet.localPlayerIndex * -1731449945 << 8;
                    GameApplet.localPlayerIndex = GameApplet.localPlayerIndex * -435565545 + NetworkConnection.stream.read() * -435565545;
                    GameApplet.membersLevel = NetworkConnection.stream.read() * -2078755183;
                    NetworkConnection.stream.readFully(GameApplet.inBuffer.data, 0, 1);
                    GameApplet.inBuffer.offset = 0;
                    GameApplet.currentOpcode = GameApplet.inBuffer.readUnsignedByte2() * 426797213;
                    NetworkConnection.stream.readFully(GameApplet.inBuffer.data, 0, 2);
                    GameApplet.inBuffer.offset = 0;
                    // The length read here tells stage 10 how many further bytes to wait for.
                    GameApplet.packetLength = GameApplet.inBuffer.readUnsignedShort() * 20645833;
                    if (GameApplet.membersLevel * -1090925967 == 1) {
                        try {
                            GameApplet xxx = GameApplet.instance;
                        } catch (Throwable ignored) {
                            ;
                        }
                    } else {
                        try {
                            GameApplet xxx = GameApplet.instance;
                        } catch (Throwable ignored) {
                            ;
                        }
                    }

                    GameApplet.loginStage = -669523926/*setState 10*/;
                }

                // Stage 10 returns from every call, whether or not the payload has arrived, so the
                // idle timeout below never applies to it.
                if (GameApplet.loginStage * 638704689 == 10) {
                    if (NetworkConnection.stream.available() >= GameApplet.packetLength * 1964753529) {
                        GameApplet.inBuffer.offset = 0;
                        // Once the payload is read, the whole session state is reset for a fresh
                        // game: network buffers, camera, entities, interfaces, variables and
                        // containers.
                        NetworkConnection.stream.readFully(GameApplet.inBuffer.data, 0, GameApplet.packetLength * 1964753529);
                        GameApplet.sessionKey = -2561770266170829527L;
                        GameApplet.mouseIdleCount = -1183622521;
                        SpriteFactory.spriteCache.x = 0;
                        GameApplet.focused = true;
                        GameApplet.ready = true;
                        GameApplet.lastKeyTime = 1468476784576452353L;
                        Pools.active = new Pool();
                        GameApplet.outBuffer.offset = 0;
                        GameApplet.inBuffer.offset = 0;
                        GameApplet.currentOpcode = -426797213;
                        GameApplet.prevPrevOpcode = 1437130987;
                        GameApplet.prevOpcode = 1540362023;
                        GameApplet.prevLength = 1844699783;
                        GameApplet.cameraYaw = 0;
                        GameApplet.cameraPitch = 0;
                        GameApplet.cameraRoll = 0;
                        GameApplet.cameraZoom = 0;
                        GameApplet.chatIndex = 0;
                        GameApplet.menuOpen = false;
                        GameApplet.interactionMode = 0;
                        MouseState.reset();
                        GameApplet.actionSlotX = 0;
                        GameApplet.cameraLocked = false;
                        GameApplet.sceneFlag = 0;
                        // Random start offsets: (int)(random*100) - 50 gives -50 to 49. Yaw is
                        // masked with 2047, so a draw of -3 becomes 2045.
                        GameApplet.cameraJitterX = ((int) (Math.random() * 100.0D) - 50) * -1699939609;
                        GameApplet.cameraJitterY = ((int) (Math.random() * 110.0D) - 55) * -799120519;
                        GameApplet.cameraJitterZ = ((int) (Math.random() * 80.0D) - 40) * 1670501287;
                        GameApplet.minimapAngle = ((int) (Math.random() * 120.0D) - 60) * 1936293557;
                        GameApplet.minimapZoom = ((int) (Math.random() * 30.0D) - 20) * 598826339;
                        GameApplet.cameraYaw = ((int) (Math.random() * 20.0D) - 10 & 2047) * -1768657929;
                        GameApplet.lightFlag = 0;
                        GameApplet.minimapPlane = -1611844029;
                        GameApplet.weatherA = 0;
                        GameApplet.weatherB = 0;
                        GameApplet.attackOptionMode = DefinitionIndex.standard;
                        GameApplet.secondaryIndex = DefinitionIndex.standard;
                        GameApplet.bufferMark = 0;
                        GameApplet.npcCount = 0;

                        int i;
                        // Clears all 2048 player slots with their update buffers, then all 32768
                        // npc slots.
                        for(i = 0; i < 2048; ++i) {
                            GameApplet.players[i] = null;
                            GameApplet.updateBuffers[i] = null;
                        }

                        for(i = 0; i < 32768; ++i) {
                            GameApplet.npcs[i] = null;
                        }

                        // The new object is kept both in slot 2047 and in Player.localPlayer.
                        Player.localPlayer = GameApplet.players[2047] = new Player();
                        GameApplet.focusedPlayerIndex = 787648439;
                        GameApplet.projectiles.clear();
                        GameApplet.graphicsObjects.clear();

                        int j;
                        // Ground items are held per plane and tile, on 4 planes of 104 by 104.
                        for(i = 0; i < 4; ++i) {
                            for(j = 0; j < 104; ++j) {
                                for(int k = 0; k < 104; ++k) {
                                    GameApplet.groundItems[i][j][k] = null;
                                }
                            }
                        }

                        GameApplet.pendingSpawns = new LinkQueue();
                        GameApplet.cycleA = 0;
                        GameApplet.cycleB = 0;
                        GameApplet.cycleC = 0;

                        // Zeroes both the server and local value of each variable whose definition
                        // loads; ids without a definition keep their values.
                        for(j = 0; j < -1601269221 * ClientUtils.seed; ++j) {
                            ClientUtils definition = DataLoader.loadDefinition(j);
                            if (definition != null) {
                                VarpStore.serverValues[j] = 0;
                                NoiseGenerator.values[j] = 0;
                            }
                        }

                        // -1 in every slot marks each entry as changed.
                        for(j = 0; j < GameApplet.dirtyFlags.length; ++j) {
                            GameApplet.dirtyFlags[j] = -1;
                        }

                        GameApplet.detailMask = -1834997571;
                        // The root interface is cleared if one is open (not -1). Every
                        // sub-interface is closed before the table is replaced, because the
                        // iteration walks the old table.
                        if (GameApplet.rootInterface * 1787246131 != -1) {
                            SoundResampler.clearEntry(1787246131 * GameApplet.rootInterface);
                        }

                        for(LocalObject local = (LocalObject)GameApplet.openSubInterfaces.startIteration(); local != null; local = (LocalObject)GameApplet.openSubInterfaces.nextInIteration()) {
                            LocalObject.close(local, true);
                        }

                        GameApplet.rootInterface = 1855539973;
                        GameApplet.openSubInterfaces = new NodeHashTable(8);
                        GameApplet.activeMenu = null;
                        GameApplet.menuOpen = false;
                        GameApplet.chatIndex = 0;
                        GameApplet.sceneKey.setConfig(null, new int[]{0, 0, 0, 0, 0}, false, -1);

                        for(i = 0; i < 8; ++i) {
                            GameApplet.playerOptions[i] = null;
                            GameApplet.playerOptionPriorities[i] = false;
                        }

                        Inventory.clear();
                        GameApplet.loaded = true;

                        for(i = 0; i < 100; ++i) {
                            GameApplet.rectDirty[i] = true;
                        }

                        // outBuffer was reset above, so this is the first outgoing message of the
                        // session, carrying the window mode and display sizes.
                        GameApplet.outBuffer.writeOpcode(141);
                        GameApplet.outBuffer.putByte(MidiSynthesizer.getWindowMode());
                        GameApplet.outBuffer.putShort(WidgetLayout.clickCount * 2104430923);
                        GameApplet.outBuffer.putShort(HuffmanCodec.activeCount * -1064642111);
                        GameApplet.pendingRequest = null;
                        SpriteFactory.frameCounter = 0;
                        WorldUtil.clanMembers = null;
                        PlayerName.clanMemberCount = 0;

                        // Eight new empty containers replace the previous ones.
                        for(i = 0; i < 8; ++i) {
                            GameApplet.containers[i] = new Container2();
                        }

                        SceneHelper.sharedFont = null;
                        FloorOverlay.loadCounter = 1338229385;
                        Config.applySetting(false);
                        GameApplet.currentOpcode = -426797213;
                    }

                    return;
                }

                // Stage 11 reads a two-byte length into ServerMessage.cursor. Stage 12 waits for
                // that many bytes, shows three ints as progress and switches the game state to 10.
                if (GameApplet.loginStage * 638704689 == 11 && NetworkConnection.stream.available() >= 2) {
                    GameApplet.inBuffer.offset = 0;
                    NetworkConnection.stream.readFully(GameApplet.inBuffer.data, 0, 2);
                    GameApplet.inBuffer.offset = 0;
                    ServerMessage.cursor = GameApplet.inBuffer.readUnsignedShort() * -184802271;
                    GameApplet.loginStage = 55564748;/*setState 12*/
                }

                if (GameApplet.loginStage * 638704689 == 12 && NetworkConnection.stream.available() >= ServerMessage.cursor * -42180639) {
                    GameApplet.inBuffer.offset = 0;
                    NetworkConnection.stream.readFully(GameApplet.inBuffer.data, 0, ServerMessage.cursor * -42180639);
                    GameApplet.inBuffer.offset = 0;
                    Dialogs.showProgress(GameApplet.inBuffer.readInt(), GameApplet.inBuffer.readInt(), GameApplet.inBuffer.readInt());
                    WorldUtil.setGameState(10);
                }

                // Stages that are still waiting and reached this point count an idle tick. Up to
                // 2000 ticks the call just returns; after that the attempt counts as timed out.
                GameApplet.idleTicks += 355091295;
                if (GameApplet.idleTicks * -1088890721 <= 2000) {
                    return;
                }

                // Once the retry counter is positive the timeout is reported as -3 and no further
                // port is tried.
                if (GameApplet.retryCount * -857753919 > 0) {
                    WorldUtil.handleLoginResponse(-3);
                    return;
                }

                // Switches between the two ports gamePort and fallbackPort before restarting at
                // stage 0.
                if (PortConfig.gamePort * -1805689375 == SortEntry.currentPort * 751829209) {
                    SortEntry.currentPort = Frame2.fallbackPort * 191036863;
                } else {
                    SortEntry.currentPort = PortConfig.gamePort * 471081033;
                }

                GameApplet.retryCount -= 1937123007;
                GameApplet.loginStage = 0;
                return;
            }
        } catch (IOException e) {
            // An IOException from any stage follows the same path as a timeout but reports -2.
            // Otherwise the port is switched, the retry counter updated and the handshake
            // restarted at stage 0.
            if (GameApplet.retryCount * -857753919 > 0) {
                WorldUtil.handleLoginResponse(-2);
                return;
            }

            if (PortConfig.gamePort * -1805689375 == SortEntry.currentPort * 751829209) {
                SortEntry.currentPort = Frame2.fallbackPort * 191036863;
            } else {
                SortEntry.currentPort = PortConfig.gamePort * 471081033;
            }

            GameApplet.retryCount -= 1937123007;
            GameApplet.loginStage = 0;
        }
    }
}
