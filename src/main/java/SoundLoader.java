/*
 * Loads sound effects for playback from two archives: synthesized effects from indexArchive and
 * Vorbis-coded audio from dataArchive, both turned into RawSound objects and cached in frameCache
 * under a key packed from group and file ids. A one-element int array acts as a shared byte
 * budget: a load only starts while it is positive, and each load subtracts the bytes it produced.
 * Vorbis decoding keeps its progress inside a cached VorbisSetup, so a decode cut short by the
 * budget returns null and resumes later. The class also holds a password-reset request that sends
 * an RSA- and XTEA-protected payload over HTTP, a Base64 encoder it uses, and a poll of a shared
 * key-event ring buffer.
 */
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.math.BigInteger;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.security.SecureRandom;
import java.util.Random;

/**
 * Each instance is bound to one pair of archives given at construction; the caches belong to that
 * instance.
 */
public final class SoundLoader {
	static Sprite[] soundTypes;
	static ObjectDefinition session;
	/**
	 * Holds the parsed VorbisSetup per key, so a decode stopped by the budget can resume from that
	 * setup's saved packet and byte positions.
	 */
	private NodeHashTable blockCache = new NodeHashTable(256);
	/**
	 * Holds finished RawSound objects from both the synthesized path and the Vorbis path; the two
	 * key spaces differ only in bit 32.
	 */
	private NodeHashTable frameCache = new NodeHashTable(256);
	Archive indexArchive;
	private Archive dataArchive;

	/**
	 * Returns a cached synthesized sound, or renders and caches one. It returns null when the
	 * budget is already used up or SoundEffect.load finds nothing. The budget is checked only
	 * before work starts, so one render can push budget[0] below zero.
	 */
	final RawSound loadSoundCached(int group, int file, int[] budget) {
		int low;
		int combined;
		// Packs the ids into one key. For group 1 and file 2: (16 | 0) is 16, 2 ^ 16 is 18, and 18
		// | 65536 gives 65554.
		long key = combined = (low = file ^ (group << 4 & 0xffff | group >>> 12)) | group << 16;
		RawSound cached;
		if ((cached = (RawSound) this.frameCache.find(key)) != null) {
			return cached;
		}
		if (budget != null && budget[0] <= 0) {
			return null;
		}
		SoundEffect effect;
		if ((effect = SoundEffect.load(this.indexArchive, group, file)) == null) {
			return null;
		}
		// Only a newly rendered sound is charged to the budget; cache hits cost nothing.
		RawSound decoded = effect.render();
		this.frameCache.insert(decoded, key);
		if (budget != null) {
			budget[0] -= decoded.data.length;
		}
		return decoded;
	}

	/**
	 * Decodes a Vorbis stream packet by packet into signed 8-bit samples. Progress lives in the
	 * cached VorbisSetup (writeOffset is the next packet, readOffset the bytes written so far).
	 * When the budget runs out mid-stream it returns null, and a later call with the same ids
	 * resumes where it stopped.
	 */
	private RawSound decodeSound(int group, int file, int[] budget) {
		int low;
		int combined;
		// the extra high bit keeps decoded entries apart from synthesized ones in the shared cache
		long key = (combined = (low = file ^ (group << 4 & 0xffff | group >>> 12)) | group << 16) ^ 0x100000000L;
		RawSound cached;
		if ((cached = (RawSound) this.frameCache.find(key)) != null) {
			return cached;
		}
		if (budget != null && budget[0] <= 0) {
			return null;
		}
		VorbisSetup vorbis;
		// The setup is cached before any audio is decoded, so the partly filled output buffer
		// outlives a budget stop.
		if ((vorbis = (VorbisSetup) this.blockCache.find(key)) == null) {
			if ((vorbis = VorbisSetup.load(this.dataArchive, group, file)) == null) {
				return null;
			}
			this.blockCache.insert(vorbis, key);
		}
		int[] budget1 = budget;
		VorbisSetup vorbis1 = vorbis;
		RawSound decoded;
		if (budget1 == null || budget1[0] > 0) {
			// A null rawBytes marks a decode that has not started; a resumed decode skips this
			// block and keeps its buffers.
			if (vorbis1.rawBytes == null) {
				vorbis1.sampleOffset = 0;
				vorbis1.samples = new float[VorbisSetup.blockSizeLong];
				vorbis1.rawBytes = new byte[vorbis1.channelCount];
				vorbis1.readOffset = 0;
				vorbis1.writeOffset = 0;
			}
			while (true) {
				// Every packet has been decoded. The output array is handed to the RawSound and
				// cleared on the setup, so a later call would start again from scratch.
				if (vorbis1.writeOffset >= vorbis1.packets.length) {
					vorbis1.samples = null;
					byte[] bytes = vorbis1.rawBytes;
					vorbis1.rawBytes = null;
					decoded = new RawSound(vorbis1.bitIndex2, bytes, vorbis1.sampleRate, vorbis1.bitrate,
							vorbis1.negatedBitrate);
					break;
				}
				// The budget is checked before each packet, so a stop always falls on a packet
				// boundary.
				if (budget1 != null && budget1[0] <= 0) {
					decoded = null;
					break;
				}
				int frame = vorbis1.writeOffset;
				VorbisSetup vorbis2 = vorbis1;
				// The first bit read is skipped, then the mode number is read, and its flag picks
				// the long or short block size.
				VorbisSetup.setBuffer(vorbis1.packets[frame], 0);
				VorbisSetup.readBit();
				int modeIndex = VorbisSetup.readBits(ObjectDefinition3.floorLog2(VorbisSetup.modeWindowTypes.length - 1));
				boolean longBlock;
				int blockSize = (longBlock = VorbisSetup.modeFlags[modeIndex]) ? VorbisSetup.blockSizeLong
						: VorbisSetup.blockSizeShort;
				boolean prevFlag = false;
				boolean nextFlag = false;
				if (longBlock) {
					prevFlag = VorbisSetup.readBit() != 0;
					nextFlag = VorbisSetup.readBit() != 0;
				}
				int half = blockSize >> 1;
				int leftStart;
				int leftEnd;
				int leftWin;
				// A long block whose neighbour flag is clear overlaps only a short window centred
				// on its quarter point. With a 2048 long and 256 short block, the left slope runs
				// from 448 to 576 with a window of 128.
				if (longBlock && !prevFlag) {
					leftStart = (blockSize >> 2) - (VorbisSetup.blockSizeShort >> 2);
					leftEnd = (blockSize >> 2) + (VorbisSetup.blockSizeShort >> 2);
					leftWin = VorbisSetup.blockSizeShort >> 1;
				} else {
					leftStart = 0;
					leftEnd = half;
					leftWin = blockSize >> 1;
				}
				int rightStart;
				int rightEnd;
				int rightWin;
				// Mirrors the left case for the trailing slope; with the same sizes it runs from
				// 1472 to 1600.
				if (longBlock && !nextFlag) {
					rightStart = blockSize - (blockSize >> 2) - (VorbisSetup.blockSizeShort >> 2);
					rightEnd = blockSize - (blockSize >> 2) + (VorbisSetup.blockSizeShort >> 2);
					rightWin = VorbisSetup.blockSizeShort >> 1;
				} else {
					rightStart = half;
					rightEnd = blockSize;
					rightWin = blockSize >> 1;
				}
				ModeHeader mode;
				// The mode's mapping picks, through extraValue and primary, the floor used for
				// this packet.
				int mappingIndex = (mode = VorbisSetup.mappings[VorbisSetup.modeWindowTypes[modeIndex]]).extraValue;
				int mapping = mode.primary[mappingIndex];
				SoundFloor floor = VorbisSetup.floors[mapping];
				boolean floorUsed;
				int floorResult;
				// read the floor's y values
				if (!(floorUsed = VorbisSetup.readBit() != 0)) {
					floorResult = 0;
				} else {
					int count = floor.xList.length;
					for (int k = 0; k < count; k++) {
						SoundFloor.sortedX[k] = floor.xList[k];
					}
					int last;
					// The first two y values are read with a width derived from the floor's last
					// ordered point.
					int bits = ObjectDefinition3.floorLog2((last = SoundFloor.order[floor.pointCount - 1]) - 1);
					SoundFloor.yValues[0] = VorbisSetup.readBits(bits);
					SoundFloor.yValues[1] = VorbisSetup.readBits(bits);
					int yIndex = 2;
					for (int c = 0; c < floor.classes.length; c++) {
						int cls = floor.classes[c];
						int dims = floor.classDims[cls];
						int subBits = floor.subBits[cls];
						// Each class value packs one sub-book choice per dimension, subBits wide,
						// lowest bits first. A negative sub-book leaves that y value as zero.
						int mask = (1 << subBits) - 1;
						int cv = 0;
						if (subBits > 0) {
							cv = VorbisSetup.codebooks[floor.classBooks[cls]].decodeScalar();
						}
						for (int d = 0; d < dims; d++) {
							int book = floor.subBooks[cls][cv & mask];
							cv >>>= subBits;
							SoundFloor.yValues[yIndex++] = book >= 0 ? VorbisSetup.codebooks[book].decodeScalar() : 0;
						}
					}
					floorResult = 1;
				}
				boolean zeroFloor;
				// A packet whose floor bit is clear skips residue decoding and is later zeroed
				// instead of transformed.
				boolean skipResidue = zeroFloor = floorResult == 0;
				// residue decoding into the spectrum buffer
				for (int r = 0; r < mode.entryCount; r++) {
					CodebookHeader residue = VorbisSetup.residues[mode.secondary[r]];
					float[] buffer = VorbisSetup.twiddleTable;
					boolean skip = skipResidue;
					CodebookHeader residue1 = residue;
					// The lower half of the shared spectrum buffer is cleared before each residue
					// adds its vectors into it.
					for (int i = 0; i < half; i++) {
						buffer[i] = 0.0F;
					}
					if (!skip) {
						int dimension = VorbisSetup.codebooks[residue1.quantization].dimensions;
						int span;
						// One class number is kept per partition of entryCount values between
						// minimum and maximum.
						int[] classes = new int[(span = residue1.maximum - residue1.minimum) / residue1.entryCount];
						// Pass 0 also decodes the partition classes. Each codebook value holds
						// dimension class numbers in base residue1.dimension (the class count), the last digit landing
						// at the lowest index. For example, 9 with 4 classes and dimension 2
						// gives classes 2 and 1.
						for (int pass = 0; pass < 8; pass++) {
							int partition = 0;
							while (partition < classes.length) {
								if (pass == 0) {
									int value = VorbisSetup.codebooks[residue1.quantization].decodeScalar();
									for (int j = dimension - 1; j >= 0; j--) {
										if (partition + j < classes.length) {
											classes[partition + j] = value % residue1.dimension;
										}
										value /= residue1.dimension;
									}
								}
								for (int j = 0; j < dimension; j++) {
									int classIdx = classes[partition];
									int bookIdx;
									// The class and pass together pick a book from the
									// eight-per-class table; a negative entry adds nothing for
									// that partition on that pass.
									if ((bookIdx = residue1.lengths[(classIdx << 3) + pass]) >= 0) {
										int offset = residue1.minimum + partition * residue1.entryCount;
										SoundCodebook book = VorbisSetup.codebooks[bookIdx];
										// Tag 0 interleaves vector elements with a stride. With
										// entryCount 8 and a two-dimensional book, step is 4, so
										// element v of the s-th vector lands at offset + s + 4v.
										// Other tags write the vectors back to back.
										if (residue1.versionTag == 0) {
											int step = residue1.entryCount / book.dimensions;
											for (int s = 0; s < step; s++) {
												float[] vec = book.decodeVector();
												for (int v = 0; v < book.dimensions; v++) {
													buffer[offset + s + v * step] += vec[v];
												}
											}
										} else {
											int step = 0;
											while (step < residue1.entryCount) {
												float[] vec = book.decodeVector();
												for (int v = 0; v < book.dimensions; v++) {
													buffer[offset + step] += vec[v];
													step++;
												}
											}
										}
									}
									if (++partition >= classes.length) {
										break;
									}
								}
							}
						}
					}
				}
				// apply the floor curve to the spectrum
				l3: {
					if (!zeroFloor) {
						int mappingNumber = mode.extraValue;
						int pointIdx = mode.primary[mappingNumber];
						SoundFloor floor1 = VorbisSetup.floors[pointIdx];
						float[] buffer = VorbisSetup.twiddleTable;
						SoundFloor floor2 = floor1;
						int count = floor1.xList.length;
						int last = SoundFloor.order[floor2.pointCount - 1];
						boolean[] active = SoundFloor.active;
						SoundFloor.active[1] = true;
						active[0] = true;
						// Each point from the third on is predicted from its nearest earlier
						// neighbours: the largest x below it and the smallest x above it.
						for (int p = 2; p < count; p++) {
							int[] xs = SoundFloor.sortedX;
							int pIdx = p;
							int[] xs2 = xs;
							int px = xs[pIdx];
							int lowIdx = -1;
							int lowX = Integer.MIN_VALUE;
							for (int q = 0; q < pIdx; q++) {
								int qx;
								if ((qx = xs2[q]) < px && qx > lowX) {
									lowIdx = q;
									lowX = qx;
								}
							}
							int lowNeighbor = lowIdx;
							int[] xs3 = SoundFloor.sortedX;
							int pIdx2 = p;
							int[] xs4 = xs3;
							int py = xs3[pIdx2];
							int highIdx = -1;
							int highX = Integer.MAX_VALUE;
							for (int q = 0; q < pIdx2; q++) {
								int qx;
								if ((qx = xs4[q]) > py && qx < highX) {
									highIdx = q;
									highX = qx;
								}
							}
							int highNeighbor = highIdx;
							int lowXv = SoundFloor.sortedX[lowNeighbor];
							int lowYv = SoundFloor.yValues[lowNeighbor];
							int highXv = SoundFloor.sortedX[highNeighbor];
							int highYv = SoundFloor.yValues[highNeighbor];
							int pX = SoundFloor.sortedX[p];
							int absDy;
							int slopeNum;
							int pred;
							int predicted;
							// Integer linear interpolation between the neighbours. With low (0,
							// 10), high (100, 30) and x 25: 20 * 25 / 100 is 5, so predicted is
							// 15.
							pred = (slopeNum = (predicted = (absDy = (highYv - lowYv) < 0 ? -(highYv - lowYv)
									: (highYv - lowYv)) * (pX - lowXv)) / (highXv - lowXv));
							predicted = (highYv - lowYv) < 0 ? lowYv - pred : lowYv + pred;
							int yv = SoundFloor.yValues[p];
							int range;
							// clamp is twice the smaller distance from the prediction to 0 or to
							// last. Coded values under it alternate around the prediction: with
							// predicted 15, yv 3 gives 13 and yv 4 gives 17.
							int clamp = ((range = last - predicted) < predicted ? range : predicted) << 1;
							if (yv != 0) {
								boolean[] active2 = SoundFloor.active;
								SoundFloor.active[highNeighbor] = true;
								active2[lowNeighbor] = true;
								SoundFloor.active[p] = true;
								if (yv >= clamp) {
									SoundFloor.yValues[p] = range > predicted ? yv - predicted + predicted
											: predicted - yv + range - 1;
								} else {
									SoundFloor.yValues[p] = (yv & 1) != 0 ? predicted - (yv + 1) / 2
											: predicted + yv / 2;
								}
							} else {
								// A zero code puts the point on the predicted line and marks it
								// inactive, so the line drawing below passes over it.
								SoundFloor.active[p] = false;
								SoundFloor.yValues[p] = predicted;
							}
						}
						floor2.computeCurve(0, count - 1);
						int prevX = 0;
						// The y values are scaled by pointCount to index the amplitudes table.
						int prevY = SoundFloor.yValues[0] * floor2.pointCount;
						for (int p = 1; p < count; p++) {
							if (SoundFloor.active[p]) {
								int curX = SoundFloor.sortedX[p];
								int curY = SoundFloor.yValues[p] * floor2.pointCount;
								int limit = half;
								int dy = curY - prevY;
								int dx = curX - prevX;
								int ax = dy < 0 ? -dy : dy;
								// Bresenham-style integer stepping. From y 10 to 17 over dx 4:
								// slope 1, rem 3, stepUp 2, so the steps at x+1..x+3 use 11, 13
								// and 15.
								int slope = dy / dx;
								int walk = prevY;
								int acc = 0;
								int stepUp = dy < 0 ? slope - 1 : slope + 1;
								int rem = ax - (slope < 0 ? -slope : slope) * dx;
								buffer[prevX] *= SoundFloor.amplitudes[prevY];
								int end = curX;
								if (end > limit) {
									end = limit;
								}
								for (int q = prevX + 1; q < end; q++) {
									if ((acc += rem) >= dx) {
										acc -= dx;
										walk += stepUp;
									} else {
										walk += slope;
									}
									buffer[q] *= SoundFloor.amplitudes[walk];
								}
								// Drawing stops at the half-block edge; the tail loop below
								// handles the case where no active point reaches that edge.
								if (curX >= half) {
									break l3;
								}
								prevX = curX;
								prevY = curY;
							}
						}
						float tail = SoundFloor.amplitudes[prevY];
						for (int p = prevX; p < half; p++) {
							buffer[p] *= tail;
						}
					}
				}
				if (zeroFloor) {
					// A packet without a floor gets a fully silent block; the lower half was
					// cleared during the residue step.
					for (int i = half; i < blockSize; i++) {
						VorbisSetup.twiddleTable[i] = 0.0F;
					}
				} else {
					// inverse MDCT followed by windowing
					int quarter = blockSize >> 2;
					int eighth = blockSize >> 3;
					float[] buf = VorbisSetup.twiddleTable;
					// The steps below run the inverse MDCT in place in the shared buffer, using
					// the cosine, sine, rotation and bit-reverse tables for the current block
					// size.
					for (int i = 0; i < half; i++) {
						buf[i] *= 0.5F;
					}
					// Fills the upper half with the negated mirror of the lower half before the
					// first butterfly pass.
					for (int i = half; i < blockSize; i++) {
						buf[i] = -buf[blockSize - i - 1];
					}
					float[] cosT = longBlock ? VorbisSetup.longCosTable : VorbisSetup.shortCosTable;
					float[] sinT = longBlock ? VorbisSetup.longSinTable : VorbisSetup.shortSinTable;
					float[] rotT = longBlock ? VorbisSetup.longRotTable : VorbisSetup.shortRotTable;
					int[] bitRev = longBlock ? VorbisSetup.longBitReverse : VorbisSetup.shortBitReverse;
					for (int i = 0; i < quarter; i++) {
						float t0 = buf[i << 2] - buf[blockSize - (i << 2) - 1];
						float t1 = buf[(i << 2) + 2] - buf[blockSize - (i << 2) - 3];
						float t2 = cosT[i << 1];
						float t3 = cosT[(i << 1) + 1];
						buf[blockSize - (i << 2) - 1] = t0 * t2 - t1 * t3;
						buf[blockSize - (i << 2) - 3] = t0 * t3 + t1 * t2;
					}
					for (int i = 0; i < eighth; i++) {
						float t0 = buf[half + 3 + (i << 2)];
						float t1 = buf[half + 1 + (i << 2)];
						float t2 = buf[(i << 2) + 3];
						float t3 = buf[(i << 2) + 1];
						buf[half + 3 + (i << 2)] = t0 + t2;
						buf[half + 1 + (i << 2)] = t1 + t3;
						float t4 = cosT[half - 4 - (i << 2)];
						float t5 = cosT[half - 3 - (i << 2)];
						buf[(i << 2) + 3] = (t0 - t2) * t4 - (t1 - t3) * t5;
						buf[(i << 2) + 1] = (t1 - t3) * t4 + (t0 - t2) * t5;
					}
					// The middle butterfly stages shrink the span by half at each stage, with
					// three fewer stages than the log of the block size.
					int stages = ObjectDefinition3.floorLog2(blockSize - 1);
					for (int i = 0; i < stages - 3; i++) {
						int span = blockSize >> i + 2;
						int stride = 8 << i;
						for (int j = 0; j < 2 << i; j++) {
							int a1 = blockSize - (span << 1) * j;
							int a2 = blockSize - span * ((j << 1) + 1);
							for (int k = 0; k < blockSize >> i + 4; k++) {
								int off = k << 2;
								float t0 = buf[a1 - 1 - off];
								float t1 = buf[a1 - 3 - off];
								float t2 = buf[a2 - 1 - off];
								float t3 = buf[a2 - 3 - off];
								buf[a1 - 1 - off] = t0 + t2;
								buf[a1 - 3 - off] = t1 + t3;
								float t4 = cosT[k * stride];
								float t5 = cosT[k * stride + 1];
								buf[a2 - 1 - off] = (t0 - t2) * t4 - (t1 - t3) * t5;
								buf[a2 - 3 - off] = (t1 - t3) * t4 + (t0 - t2) * t5;
							}
						}
					}
					// Swaps the odd entries of eight-float groups into bit-reversed order; each
					// pair is swapped once, because only i < rev swaps.
					for (int i = 1; i < eighth - 1; i++) {
						int rev = bitRev[i];
						if (i < rev) {
							int p1 = i << 3;
							int p2 = rev << 3;
							float t0 = buf[p1 + 1];
							buf[p1 + 1] = buf[p2 + 1];
							buf[p2 + 1] = t0;
							float t1 = buf[p1 + 3];
							buf[p1 + 3] = buf[p2 + 3];
							buf[p2 + 3] = t1;
							float t2 = buf[p1 + 5];
							buf[p1 + 5] = buf[p2 + 5];
							buf[p2 + 5] = t2;
							float t3 = buf[p1 + 7];
							buf[p1 + 7] = buf[p2 + 7];
							buf[p2 + 7] = t3;
						}
					}
					for (int i = 0; i < half; i++) {
						buf[i] = buf[(i << 1) + 1];
					}
					for (int i = 0; i < eighth; i++) {
						buf[blockSize - 1 - (i << 1)] = buf[i << 2];
						buf[blockSize - 2 - (i << 1)] = buf[(i << 2) + 1];
						buf[blockSize - quarter - 1 - (i << 1)] = buf[(i << 2) + 2];
						buf[blockSize - quarter - 2 - (i << 1)] = buf[(i << 2) + 3];
					}
					for (int i = 0; i < eighth; i++) {
						float t0 = rotT[i << 1];
						float t1 = rotT[(i << 1) + 1];
						float t2 = buf[half + (i << 1)];
						float t3 = buf[half + (i << 1) + 1];
						float t4 = buf[blockSize - 2 - (i << 1)];
						float t5 = buf[blockSize - 1 - (i << 1)];
						float t6 = t1 * (t2 - t4) + t0 * (t3 + t5);
						buf[half + (i << 1)] = (t2 + t4 + t6) * 0.5F;
						buf[blockSize - 2 - (i << 1)] = (t2 + t4 - t6) * 0.5F;
						float t7 = t1 * (t3 + t5) - t0 * (t2 - t4);
						buf[half + (i << 1) + 1] = (t3 - t5 + t7) * 0.5F;
						buf[blockSize - 1 - (i << 1)] = (-t3 + t5 + t7) * 0.5F;
					}
					for (int i = 0; i < quarter; i++) {
						buf[i] = buf[(i << 1) + half] * sinT[i << 1]
								+ buf[(i << 1) + 1 + half] * sinT[(i << 1) + 1];
						buf[half - 1 - i] = buf[(i << 1) + half] * sinT[(i << 1) + 1]
								- buf[(i << 1) + 1 + half] * sinT[i << 1];
					}
					// These four loops unfold the quarter-size result into the full block with the
					// sign and mirror pattern the overlap-add below expects.
					for (int i = 0; i < quarter; i++) {
						buf[blockSize - quarter + i] = -buf[i];
					}
					for (int i = 0; i < quarter; i++) {
						buf[i] = buf[quarter + i];
					}
					for (int i = 0; i < quarter; i++) {
						buf[quarter + i] = -buf[quarter - i - 1];
					}
					for (int i = 0; i < quarter; i++) {
						buf[half + i] = buf[blockSize - i - 1];
					}
					// Applies the Vorbis power-sine window, sin(pi/2 * sin^2(...)), over the left
					// slope; the right slope below uses the falling half of the same curve.
					for (int i = leftStart; i < leftEnd; i++) {
						float t0 = (float) Math.sin((i - leftStart + 0.5) / leftWin * 0.5 * 3.141592653589793);
						VorbisSetup.twiddleTable[i] *= (float) Math.sin(1.5707963267948966 * t0 * t0);
					}
					for (int i = rightStart; i < rightEnd; i++) {
						float t0 = (float) Math.sin(
								(i - rightStart + 0.5) / rightWin * 0.5 * 3.141592653589793 + 1.5707963267948966);
						VorbisSetup.twiddleTable[i] *= (float) Math.sin(1.5707963267948966 * t0 * t0);
					}
				}
				// overlap-add with the previous block
				float[] values = null;
				// Nothing is output for the first packet; it only primes the saved samples for
				// overlap. Output length is a quarter of the previous plus the current block size:
				// 2048 followed by 256 gives 576.
				if (vorbis2.sampleOffset > 0) {
					values = new float[vorbis2.sampleOffset + blockSize >> 2];
					// The tail of the previous block is added only when that block had a floor;
					// playing stores the previous packet's zeroFloor.
					if (!vorbis2.playing) {
						for (int i = 0; i < vorbis2.sampleLength; i++) {
							int idx = (vorbis2.sampleOffset >> 1) + i;
							values[i] += vorbis2.samples[idx];
						}
					}
					if (!zeroFloor) {
						for (int i = leftStart; i < blockSize >> 1; i++) {
							values[values.length - (blockSize >> 1) + i] += VorbisSetup.twiddleTable[i];
						}
					}
				}
				// The saved and scratch buffers swap roles, so this block's samples become the
				// next packet's overlap source without copying.
				float[] swap = vorbis2.samples;
				vorbis2.samples = VorbisSetup.twiddleTable;
				VorbisSetup.twiddleTable = swap;
				vorbis2.sampleOffset = blockSize;
				vorbis2.sampleLength = rightEnd - (blockSize >> 1);
				vorbis2.playing = zeroFloor;
				float[] pcm = values;
				if (values != null) {
					int writePos = vorbis1.readOffset;
					int count2;
					// Output is capped by the size of rawBytes, and any extra samples are dropped.
					if ((count2 = pcm.length) > vorbis1.channelCount - writePos) {
						count2 = vorbis1.channelCount - writePos;
					}
					// convert to signed 8-bit samples, clamping out-of-range values
					for (int s = 0; s < count2; s++) {
						int v;
						// Maps each float to 0..255 and clamps it: v above 255 becomes -1, which
						// then stores 127, and negative v becomes 0, which stores -128. A sample
						// of 1.5 gives 320 and then 127.
						if (((v = (int) (128.0F + pcm[s] * 128.0F)) & ~0xff) != 0) {
							v = ~v >> 31;
						}
						vorbis1.rawBytes[writePos++] = (byte) (v - 128);
					}
					// The budget is charged only for the bytes this packet wrote.
					if (budget1 != null) {
						budget1[0] -= writePos - vorbis1.readOffset;
					}
					vorbis1.readOffset = writePos;
				}
				vorbis1.writeOffset++;
			}
		} else {
			decoded = null;
		}
		// A budget stop returns null without caching; the setup in blockCache keeps its progress
		// for the next call.
		RawSound result = decoded;
		if (decoded == null) {
			return null;
		}
		vorbis.finish();
		this.frameCache.insert(result, key);
		return result;
	}

	/**
	 * Sends a password-reset request for the trimmed NpcProtocol.username and shows one message
	 * box chosen by the resulting status code. A zero session key gives status 5 without any
	 * network traffic.
	 */
	static void requestPasswordReset() {
		if ((NpcProtocol.username = NpcProtocol.username.trim()).length() == 0) {
			MessageBox.show(GameText.emptyInputText1, GameText.emptyInputText2, GameText.emptyInputText3);
			return;
		}
		long time;
		int result;
		if ((time = SessionInfo.getSessionKey()) == 0L) {
			result = 5;
		} else {
			String password = NpcProtocol.username;
			Random random = new SecureRandom();
			PacketBuffer header = new PacketBuffer(128);
			PacketBuffer sessionBuf = new PacketBuffer(128);
			// The first two random ints and the two halves of the session key form the XTEA key
			// that protects both the password block and the response.
			int[] keys = { random.nextInt(), random.nextInt(), (int) (time >> 32), (int) time };
			// The header block carries the XTEA key halves and the session key among random
			// filler, then is RSA-encrypted with the GameLoop key.
			header.putByte(10);
			for (int k = 0; k < 4; k++) {
				header.putInt(random.nextInt());
			}
			header.putInt(keys[0]);
			header.putInt(keys[1]);
			header.putLong(time);
			header.putLong(0L);
			for (int k = 0; k < 4; k++) {
				header.putInt(random.nextInt());
			}
			BigInteger modulus = GameLoop.rsaModulus;
			BigInteger exponent = GameLoop.rsaExponent;
			header.encryptRsa(exponent, modulus);
			// The session block gets random filler and six bytes of a random long before its
			// second long, then is RSA-encrypted.
			sessionBuf.putByte(10);
			for (int k = 0; k < 3; k++) {
				sessionBuf.putInt(random.nextInt());
			}
			sessionBuf.putLong(random.nextLong());
			long nextLong = random.nextLong();
			PacketBuffer sessionAlias = sessionBuf;
			// low six bytes of the value
			sessionBuf.data[(sessionAlias.offset += 1303963473) * 1736753585 - 1] = (byte) (int) (nextLong >> 40);
			sessionAlias.data[(sessionAlias.offset += 1303963473) * 1736753585 - 1] = (byte) (int) (nextLong >> 32);
			sessionAlias.data[(sessionAlias.offset += 1303963473) * 1736753585 - 1] = (byte) (int) (nextLong >> 24);
			sessionAlias.data[(sessionAlias.offset += 1303963473) * 1736753585 - 1] = (byte) (int) (nextLong >> 16);
			sessionAlias.data[(sessionAlias.offset += 1303963473) * 1736753585 - 1] = (byte) (int) (nextLong >> 8);
			sessionAlias.data[(sessionAlias.offset += 1303963473) * 1736753585 - 1] = (byte) (int) nextLong;
			PacketWriter.write(sessionBuf);
			sessionBuf.putLong(random.nextLong());
			BigInteger modulus2 = GameLoop.rsaModulus;
			BigInteger exponent2 = GameLoop.rsaExponent;
			sessionBuf.encryptRsa(exponent2, modulus2);
			String passwordCopy = password;
			// pad to a multiple of the 8-byte cipher block
			int paddedLength;
			// With a name of length 10, 11 rounds up to 16.
			if ((paddedLength = password.length() + 1) % 8 != 0) {
				paddedLength += 8 - paddedLength % 8;
			}
			PacketBuffer passwordBuf;
			(passwordBuf = new PacketBuffer(paddedLength)).putString(password);
			// The offset is set to the padded length so that decryptXtea covers the whole padded
			// block.
			passwordBuf.offset = paddedLength * 1303963473;
			passwordBuf.decryptXtea(keys);
			PacketBuffer payload;
			(payload = new PacketBuffer(passwordBuf.offset * 1736753585 + sessionBuf.offset * 1736753585
					+ header.offset * 1736753585 + 5)).putByte(2);
			// Payload layout: type byte 2, then the header and session blocks each prefixed by a
			// length byte, then the password block prefixed by a two-byte length. These prefixes
			// account for the extra 5 bytes of capacity.
			payload.putByte(header.offset * 1736753585);
			payload.writeBytes(header.data, 0, header.offset * 1736753585);
			payload.putByte(sessionBuf.offset * 1736753585);
			payload.writeBytes(sessionBuf.data, 0, sessionBuf.offset * 1736753585);
			payload.putShort(passwordBuf.offset * 1736753585);
			payload.writeBytes(passwordBuf.data, 0, passwordBuf.offset * 1736753585);
			byte[] payloadBytes;
			String encoded;
			// The whole payload array is Base64-encoded and sent URL-encoded as the data2 form
			// field to the account appeal login service, together with a dest field.
			String s2 = encoded = encodeBase64(payloadBytes = payload.data, 0, payloadBytes.length);
			int status;
			// Every path through this block sets status: the reply text, a full 1000-byte buffer
			// with no end of stream, or any thrown error, which gives 5.
			l1: {
				try {
					URL url;
					URLConnection connection;
					(connection = (url = new URL(UrlBuilder.build("services", false) + "m=accountappeal/login.ws")).openConnection())
							.setDoInput(true);
					connection.setDoOutput(true);
					connection.setConnectTimeout(5000);
					OutputStreamWriter writer;
					(writer = new OutputStreamWriter(connection.getOutputStream()))
							.write(new StringBuilder("data2=").append(TextUtil.urlEncode(s2)).append("&dest=")
									.append(TextUtil.urlEncode("passwordchoice.ws")).toString());
					writer.flush();
					InputStream inputStream = connection.getInputStream();
					PacketBuffer response = new PacketBuffer(new byte[1000]);
					// Reads until end of stream or until the 1000-byte buffer fills; a full buffer
					// without end of stream gives status 5.
					do {
						int read;
						if ((read = inputStream.read(response.data, response.offset * 1736753585,
								1000 - response.offset * 1736753585)) == -1) {
							writer.close();
							inputStream.close();
							String s3;
							// Known plain-text reply prefixes map straight to status codes; any
							// other reply is treated as XTEA-protected.
							if ((s3 = new String(response.data)).startsWith("OFFLINE")) {
								status = 4;
								break l1;
							}
							if (s3.startsWith("WRONG")) {
								status = 7;
								break l1;
							}
							if (s3.startsWith("RELOAD")) {
								status = 3;
								break l1;
							}
							if (s3.startsWith("Not permitted for social network accounts.")) {
								status = 6;
								break l1;
							}
							response.encryptXtea(keys);
							// strip trailing zero padding
							while (response.offset * 1736753585 > 0
									&& response.data[response.offset * 1736753585 - 1] == 0) {
								response.offset -= 1303963473;
							}
							// The processed reply is accepted only if it parses as a URL; it is
							// then opened and counts as success.
							String s4 = new String(response.data, 0, response.offset * 1736753585);
							int isUrl;
							try {
								new URL(s4);
								isUrl = 1;
							} catch (MalformedURLException ex) {
								isUrl = 0;
							}
							if (isUrl != 0) {
								Globals.openUrl(s4, true, null, false);
								status = 2;
							} else
								status = 5;
							break l1;
						}
						response.offset += read * 1303963473;
					} while (response.offset * 1736753585 < 1000);
					status = 5;
				} catch (Throwable ex) {
					Throwable error = ex;
					error.printStackTrace();
					status = 5;
				}
			}
			result = status;
		}
		// Maps status to a message box; only success (2) also changes NpcProtocol.loginIndex.
		switch (result) {
			case 2:
				MessageBox.show(GameText.successText1, GameText.successText2, GameText.successText3);
				NpcProtocol.loginIndex = -552582362;
				break;
			case 3:
				MessageBox.show(GameText.reloadText1, GameText.reloadText2, GameText.reloadText3);
				break;
			case 4:
				MessageBox.show(GameText.offlineText1, GameText.offlineText2, GameText.offlineText3);
				break;
			case 5:
				MessageBox.show(GameText.errorText1, GameText.errorText2, GameText.errorText3);
				break;
			case 6:
				MessageBox.show(GameText.socialAccountText1, GameText.socialAccountText2,
						GameText.socialAccountText3);
				break;
			case 7:
				MessageBox.show(GameText.wrongText1, GameText.wrongText2, GameText.wrongText3);
				break;
		}
	}

	public SoundLoader(Archive indexArchive, Archive dataArchive) {
		this.indexArchive = indexArchive;
		this.dataArchive = dataArchive;
	}

	/**
	 * Encodes bytes from index 0 up to end as Base64 text. Each group of three bytes gives four
	 * characters from Base64.standardAlphabet.
	 */
	private static String encodeBase64(byte[] data, int start, int end) {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < end; i += 3) {
			int b0 = data[i] & 0xff;
			builder.append(Base64.standardAlphabet[b0 >>> 2]);
			// A final single byte gives two characters plus "==", and a final pair gives three
			// plus "=". The pair 0x4D 0x61 uses indices 19, 22 and 4.
			if (i < end - 1) {
				int b1 = data[i + 1] & 0xff;
				builder.append(Base64.standardAlphabet[(b0 & 3) << 4 | b1 >>> 4]);
				if (i < end - 2) {
					int b2 = data[i + 2] & 0xff;
					builder.append(Base64.standardAlphabet[(b1 & 0xf) << 2 | b2 >>> 6]).append(
							Base64.standardAlphabet[b2 & 0x3f]);
				} else {
					builder.append(Base64.standardAlphabet[(b1 & 0xf) << 2]).append("=");
				}
			} else {
				builder.append(Base64.standardAlphabet[(b0 & 3) << 4]).append("==");
			}
		}
		return builder.toString();
	}

	/**
	 * Chooses how group is read. If dataArchive has more than one group, group names a group,
	 * which must hold exactly one file, else a RuntimeException is thrown. If dataArchive has
	 * exactly one group, group names a file inside group 0.
	 */
	public final RawSound loadSound(int group, int[] budget) {
		Archive archive;
		if ((archive = this.dataArchive).fileData.length != 1) {
			Archive archive1;
			Archive owner = archive1 = this.dataArchive;
			int group1 = group;
			if (archive1.fileData[group1].length == 1) {
				return this.decodeSound(group, 0, budget);
			}
			throw new RuntimeException();
		}
		return this.decodeSound(0, group, budget);
	}

	// takes the next queued key event, if there is one
	public final static boolean pollEvent() {
		// Holds the lock on the shared CharMapper instance so the read position and the copied key
		// code and char change together.
		CharMapper table = CharMapper.instance;
		CharMapper lock = table;
		synchronized (table) {
			// Equal write and read positions mean the queue is empty, and no globals change.
			if (CharMapper.writeIndex * 1213257401 == CharMapper.readIndex * 418546577) {
				return false;
			}
			ModelCache.lastId = CharMapper.keyCodes[CharMapper.readIndex * 418546577] * 1952977483;
			SpriteFactory.separator = CharMapper.keyChars[CharMapper.readIndex * 418546577];
			// Moves the read position on and wraps it to 128 slots through the 0x7f mask.
			CharMapper.readIndex = (CharMapper.readIndex * 418546577 + 1 & 0x7f) * -201024143;
			return true;
		}
	}
}
