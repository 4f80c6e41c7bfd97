// MIDI synthesis engine
public final class MidiSynthesizer extends SoundStream {

  /** The same as {@link #getWindowMode}. */
  static int getChannelCount() { return getWindowMode(); }
  int masterVolume;
  private int tempo;
  /**
   * Per-channel 14-bit controller values indexed by MIDI channel 0-15; a coarse controller
   * replaces bits 7-13 and its fine partner replaces bits 0-6.
   */
  private int[] channelVolume;
  private int[] channelPan;
  private int[] channelExpression;
  /**
   * Copied into channelProgram, and with its low seven bits cleared into channelControl, each time
   * resetAllControllers runs; in the shown code only resetPercussionChannel writes it, setting
   * channel 9 to 128.
   */
  private int[] defaultChannelVolume;
  private int[] channelProgram;
  /**
   * Bank base for each channel: bank select MSB in bits 14-20 and LSB in bits 7-13; a program
   * change adds the 0-127 program number to it.
   */
  private int[] channelControl;
  private int[] pitchBend;
  private int[] modulation;
  private int[] fineTune;
  /**
   * Bit 1 (controller 64) stops the release envelope from advancing in renderVoice, bit 2
   * (controller 65) makes note-ons retune a held voice instead of starting one, and bit 4
   * (controller 81) gates releaseSustain.
   */
  int[] channelFlags;
  /**
   * Parameter selection from controllers 99/98 and 101/100; 101/100 also set bit 14, so the value
   * 16384 is reached only when 101 and 100 are both 0, which is what data entry checks.
   */
  private int[] controllerValue;
  /**
   * Multiplier for the pitch bend offset in computePitch; the default 256 turns a full bend of
   * 8191 into 8191*256>>12 = 511 pitch units, about two semitones at 256 units each.
   */
  private int[] expressionScale;
  /**
   * Set by controllers 16/48; when nonzero a new note starts part-way into its sample through
   * updateVoiceVolume instead of at the beginning.
   */
  int[] generalControl;
  private int[] pitchBendRange;
  int[] pitchScale;
  /**
   * Voice currently held for each [channel][key]; releaseNote looks notes up here.
   */
  private Voice[][] activeVoices;
  /**
   * Indexed by [channel][group number] rather than by key: holds the last voice started in each
   * group so the next note in that group can release it.
   */
  private Voice[][] voicesByKey;
  private SequencerState sequencer;
  private StreamMixer mixer;
  /**
   * Instruments keyed by bank base plus program, filled by loadSequence and read on note-on.
   */
  private NodeHashTable instrumentCache;
  private boolean looping;
  /**
   * Running sample time compared against nextEventTime in mix and skip to decide when the next
   * event is due.
   */
  private long sampleCounter;
  /**
   * Track holding the earliest pending event, its tick and its time are cached here by start and
   * advanceSequence.
   */
  private int currentTick;
  private int tickTime;
  private long nextEventTime;

  // Report whether the synthesizer is currently rendering a sequence.
  public final synchronized boolean isPlaying() {
    return this.sequencer.isActive();
  }

  // Position a voice's cursor from the channel's sample offset controller, reflecting into the loop when needed.
  final void updateVoiceVolume(Voice voice, boolean loop) {
    // The controller value is 14-bit, so length*value>>6 lands in the cursor's units where a whole
    // sample spans length<<8; a 1000-sample sound at value 8192 starts at 1000*8192>>6 = 128000,
    // half of 256000.
    int length = voice.sound.data.length;
    int offset;
    if (loop && voice.sound.pingPong) {
      // A ping-pong loop covers the forward pass plus the backward pass down to loopStart; with
      // length 1000 and loopStart 200 the cycle is 1800, and value 12000 gives 337500.
      int cycle = length + length - voice.sound.loopStart;
      offset = (int)((long)this.generalControl[voice.channel * 2114974573] * cycle >> 6);
      int threshold = length << 8;
      // Offsets past the sample end are mirrored and the cursor reversed: 337500 becomes
      // 512000-1-337500 = 174499, playing backwards.
      if (offset >= threshold) {
        offset = threshold + threshold - 1 - offset;
        voice.cursor.reverse(true);
      }
    } else {
      offset = (int)((long)length * (long)this.generalControl[voice.channel * 2114974573] >> 6);
    }

    voice.cursor.setPosition(offset);
  }

  // Set the global MIDI amplitude multiplier used by the synthesizer.
  public final synchronized void setMasterVolume(int level) {
    // Stored in the scaled form that computeVoiceVolume multiplies in; no range check is done.
    this.masterVolume = level * 1716835421;
  }

  // Compute the effective rendered volume for a voice, including channel/master scaling and envelopes.
  private int computeVoiceVolume(Voice voice) {
    DataBlock envelope = voice.envelope;
    // Volume and expression are multiplied and squared for a curved response; the defaults 12800
    // and 16383 give 25598, then 25598²+16384>>15 = 19997, about 0.61 of full scale.
    int channelScale = this.channelVolume[voice.channel * 2114974573] * this.channelExpression[voice.channel * 2114974573] + 4096 >> 13;
    int volume = voice.gain * -763464025 * (channelScale * channelScale + 16384 >> 15) + 16384 >> 15;
    volume = volume * this.masterVolume * -1243111435 + 128 >> 8;
    // Exponential decay: the level halves each time the product of the envelope's typeId and the
    // voice's volumeEnv counter grows by 51200 (the reciprocal of the factor).
    if (envelope.typeId * -2080964847 > 0) {
      volume = (int)((double)volume * Math.pow(0.5D, (double)(envelope.typeId * -2080964847) * (double)(voice.volumeEnv * -1439901009) * 1.953125E-5D) + 0.5D);
    }

    // extraData holds (position, gain) byte pairs; gain is linearly interpolated inside the
    // current segment and 64 means unity because of the >>6. Points (0,64) and (128,32) at counter
    // 16384 give 64-32*16384/32768 = 48, three quarters of the volume.
    if (envelope.extraData != null) {
      int pitchDelta = voice.pitchEnv * -1695729519;
      int pitchGain = envelope.extraData[1 + voice.pitchEnvSeg * -1846924877];
      // On the last point there is no next pair, so its gain is held.
      if (voice.pitchEnvSeg * -1846924877 < envelope.extraData.length - 2) {
        int startPos = (envelope.extraData[voice.pitchEnvSeg * -1846924877] & 255) << 8;
        int endPos = (envelope.extraData[2 + voice.pitchEnvSeg * -1846924877] & 255) << 8;
        int endGain = envelope.extraData[3 + voice.pitchEnvSeg * -1846924877];
        pitchGain += (endGain - pitchGain) * (pitchDelta - startPos) / (endPos - startPos);
      }

      volume = volume * pitchGain + 32 >> 6;
    }

    // The data envelope, with the same pair layout, applies only once filterEnv is non-negative,
    // which is the state releaseNote sets when a key is let go.
    if (voice.filterEnv * 719007803 > 0 && envelope.data != null) {
      int pitchDelta = voice.filterEnv * 719007803;
      int pitchGain = envelope.data[1 + voice.filterEnvSeg * -437862515];
      if (voice.filterEnvSeg * -437862515 < envelope.data.length - 2) {
        int startPos = (envelope.data[voice.filterEnvSeg * -437862515] & 255) << 8;
        int endPos = (envelope.data[2 + voice.filterEnvSeg * -437862515] & 255) << 8;
        int endGain = envelope.data[3 + voice.filterEnvSeg * -437862515];
        pitchGain += (pitchDelta - startPos) * (endGain - pitchGain) / (endPos - startPos);
      }

      volume = volume * pitchGain + 32 >> 6;
    }

    return volume;
  }

  // Start playback of a MIDI sequence with optional looping.
  public final synchronized void start(MidiSequence sequence, boolean looping) {
    // Resetting first fades out every voice and restores controllers, so nothing from a previous
    // sequence keeps sounding.
    this.reset();
    this.sequencer.load(sequence.data);
    this.looping = looping;
    this.sampleCounter = 0L;

    int counter;
    // Primes each track with the same advanceTrack/updateEvent/scheduleTrack sequence used by
    // advanceSequence, so nextIndex can pick the earliest track.
    for(counter = 0; counter < this.sequencer.trackLengths.length; ++counter) {
      this.sequencer.advanceTrack(counter);
      this.sequencer.updateEvent(counter);
      this.sequencer.scheduleTrack(counter);
    }

    // Caches the earliest track, its tick and its time, which mix and skip compare against the
    // sample counter.
    this.currentTick = this.sequencer.nextIndex() * 1857679;
    this.tickTime = this.sequencer.trackTimes[this.currentTick * -1428568465] * -638054151;
    this.nextEventTime = this.sequencer.timeOf(this.tickTime * 1904193865) * 1395177067055174127L;
  }

  // Stop the current sequence and restore all channels to their default controller state.
  public final synchronized void reset() {
    this.sequencer.reset();
    this.resetAllControllers();
  }

  private void setChannelProgram(int channel, int program) {
    // Only a real change clears the channel's group table, so a note from the new program cannot
    // release a voice of the old program through a matching group number.
    if (this.channelProgram[channel] != program) {
      this.channelProgram[channel] = program;

      for(int key = 0; key < 128; ++key) {
        this.voicesByKey[channel][key] = null;
      }

    }
  }

  // Preload all instruments referenced by a MIDI sequence into the cache; returns whether all are ready.
  public final synchronized boolean loadSequence(MidiSequence sequence, Archive archive, SoundLoader loader, int mode) {
    // The first call scans the whole sequence with a separate SequencerState and records, for each
    // patch, a 128-byte mask of the keys it plays; later calls reuse the masks until every load
    // succeeds.
    if (sequence.holders == null) {
      sequence.holders = new NodeHashTable(16);
      int[] bankSelect = new int[16];
      int[] program = new int[16];

      // Channel 9 starts with bank base 128, so its patches are 128 plus the program number.
      program[9] = 128;
      bankSelect[9] = 128;
      SequencerState scanner = new SequencerState(sequence.data);

      int scanIndex;
      for(scanIndex = 0; scanIndex < scanner.trackLengths.length; ++scanIndex) {
        scanner.advanceTrack(scanIndex);
        scanner.updateEvent(scanIndex);
        scanner.scheduleTrack(scanIndex);
      }

      // Visits events in time order: the earliest track is chosen, then all its events at that
      // tick are consumed before choosing again.
      scanLoop:
      while(true) {
        scanIndex = scanner.nextIndex();
        int tick = scanner.trackTimes[scanIndex];

        while(scanner.trackTimes[scanIndex] == tick) {
          scanner.advanceTrack(scanIndex);
          int event = scanner.readEvent(scanIndex);
          // An event of 1 closes the track; the scan ends only when isDone reports that every
          // track is finished.
          if (event == 1) {
            scanner.endTrack();
            scanner.scheduleTrack(scanIndex);
            if (scanner.isDone()) {
              break scanLoop;
            }
            break;
          }

          // Status is in bits 0-7 and the two data bytes in bits 8-14 and 16-22. Bank MSB 1, LSB 0
          // and program 5 give patch 16384+0+5 = 16389.
          int command = event & 240;
          int channel;
          int controller;
          int value;
          if (command == 176) {
            channel = event & 15;
            controller = event >> 8 & 127;
            value = event >> 16 & 127;
            if (controller == 0) {
              bankSelect[channel] = (bankSelect[channel] & -2080769) + (value << 14);
            }

            if (controller == 32) {
              bankSelect[channel] = (bankSelect[channel] & -16257) + (value << 7);
            }
          }

          if (command == 192) {
            channel = event & 15;
            program[channel] = bankSelect[channel] + (event >> 8 & 127);
          }

          // Note-ons with velocity 0 act as note-offs in MIDI, so they mark no key.
          if (command == 144) {
            channel = event & 15;
            controller = event >> 8 & 127;
            value = event >> 16 & 127;
            if (value > 0) {
              int patch = program[channel];
              ByteArrayHolder holder = (ByteArrayHolder)sequence.holders.find((long)patch);
              if (holder == null) {
                holder = new ByteArrayHolder(new byte[128]);
                sequence.holders.insert(holder, (long)patch);
              }

              holder.data[controller] = 1;
            }
          }

          scanner.updateEvent(scanIndex);
          scanner.scheduleTrack(scanIndex);
        }
      }
    }

    // Second phase: every patch in the mask table is fetched from the cache or the archive and its
    // marked keys are loaded; one failure leaves the result false so the caller retries.
    boolean ready = true;
    int[] pitch = new int[]{22050};

    for(ByteArrayHolder holder = (ByteArrayHolder)sequence.holders.startIteration(); holder != null; holder = (ByteArrayHolder)sequence.holders.nextInIteration()) {
      int patchId = (int)holder.key;
      Instrument instrument = (Instrument)this.instrumentCache.find((long)patchId);
      if (instrument == null) {
        // A missing archive group leaves the patch out of the cache and makes the call report not
        // ready.
        byte[] bytes = archive.getGroupFiles(patchId);
        instrument = bytes == null ? null : new Instrument(bytes);
        if (instrument == null) {
          ready = false;
          continue;
        }

        this.instrumentCache.insert(instrument, (long)patchId);
      }

      byte[] keys = holder.data;
      int[] pitchRatio = pitch;
      byte[] keyMask = keys;
      SoundLoader lastLoader = loader;
      Instrument currentInstrument = instrument;
      // Dropped to 0 when any sound of this patch fails to load.
      int count = 1;
      int lastId = 0;
      RawSound sound = null;

      for(int i = 0; i < 128; ++i) {
        int id;
        // Only keys in the mask with a nonzero pending id are loaded; loaded keys get id 0, so
        // retries skip them.
        if ((keyMask == null || keyMask[i] != 0) && (id = currentInstrument.pendingIds[i]) != 0) {
          // Neighbouring keys sharing an id reuse the sound just loaded. The id is decremented,
          // bit 0 picks the loader path and id>>2 is the index: stored 9 gives 8, the cached path,
          // index 2; stored 10 gives 9, loadSound, index 2.
          if (id != lastId) {
            lastId = id--;
            if ((id & 1) == 0) {
              id = id >> 2;
              // With a single index group the id is a file inside group 0; otherwise it is a group
              // that must hold exactly one file, or a RuntimeException is thrown.
              if (lastLoader.indexArchive.fileData.length == 1) {
                sound = lastLoader.loadSoundCached(0, id, pitchRatio);
              } else {
                if (lastLoader.indexArchive.fileData[id].length != 1) {
                  throw new RuntimeException();
                }

                sound = lastLoader.loadSoundCached(id, 0, pitchRatio);
              }
            } else {
              id = id >> 2;
              sound = lastLoader.loadSound(id, pitchRatio);
            }

            // A failed load keeps the pending id so a later call tries again; keys sharing that id
            // are skipped too, since sound stays null.
            if (sound == null) {
              count = 0;
            }
          }

          if (sound != null) {
            currentInstrument.sounds[i] = sound;
            currentInstrument.pendingIds[i] = 0;
          }
        }
      }

      if (count == 0) {
        ready = false;
      }
    }

    if (ready) {
      // Once everything is loaded the masks are dropped, so a later call scans the sequence again.
      sequence.holders = null;
    }

    return ready;
  }

  // Always configures the percussion channel (9) with patch 128; the arguments are ignored.
  public final synchronized void resetPercussionChannel(int channel, int patch) {
    // Applies the default at once to the program and bank base; resetAllControllers copies it
    // again later.
    this.defaultChannelVolume[9] = 128;
    this.channelControl[9] = 128 & -128;
    this.setChannelProgram(9, 128);
  }

  public final synchronized void clearInstrumentCache() {
    // Cached instruments stay in the table; only their pendingIds arrays are dropped.
    for(Instrument instrument = (Instrument)this.instrumentCache.startIteration(); instrument != null; instrument = (Instrument)this.instrumentCache.nextInIteration()) {
      instrument.pendingIds = null;
    }

  }

  // Release every instrument cached by the synthesizer.
  final synchronized void releaseInstruments() {
    for(Instrument instrument = (Instrument)this.instrumentCache.startIteration(); instrument != null; instrument = (Instrument)this.instrumentCache.nextInIteration()) {
      instrument.unlink();
    }

  }

  // Report whether a voice has no cursor left, removing a released voice from its group.
  final boolean isVoiceFree(Voice voice) {
    // A voice without a cursor counts as free; if it was released it is also cleared and removed
    // from its group slot, while a voice still held is reported free but left as it is.
    if (voice.cursor == null) {
      if (voice.filterEnv * 719007803 >= 0) {
        voice.clear();
        if (voice.group * 921879777 > 0 && this.voicesByKey[voice.channel * 2114974573][voice.group * 921879777] == voice) {
          this.voicesByKey[voice.channel * 2114974573][voice.group * 921879777] = null;
        }
      }

      return true;
    } else {
      return false;
    }
  }

  // Restore one channel's controller state, or every channel's when the channel is negative.
  private void resetChannel(int channel) {
    // Defaults: volume 12800 (100<<7), centred pan 8192, full expression 16383, centred bend 8192,
    // and controllerValue 32767, which matches no data-entry selection. Held notes and sustain are
    // released before channelFlags is cleared because both helpers act only while their flag bit
    // is set.
    if (channel >= 0) {
      this.channelVolume[channel] = 12800;
      this.channelPan[channel] = 8192;
      this.channelExpression[channel] = 16383;
      this.pitchBend[channel] = 8192;
      this.modulation[channel] = 0;
      this.fineTune[channel] = 8192;
      this.releaseHeldNotes(channel);
      this.releaseSustain(channel);
      this.channelFlags[channel] = 0;
      this.controllerValue[channel] = 32767;
      this.expressionScale[channel] = 256;
      this.generalControl[channel] = 0;
      this.setPitchBendRange(channel, 8192);
    } else {
      for(int i = 0; i < 16; ++i) {
        this.resetChannel(i);
      }

    }
  }

  private void resetAllControllers() {
    // Voices are faded out before controllers change, then program and bank base return to the
    // per-channel defaults. The constructor, reset, sequence end and status 255 all come through
    // here.
    this.stopChannel(-1);
    this.resetChannel(-1);

    for(int channel = 0; channel < 16; ++channel) {
      this.channelProgram[channel] = this.defaultChannelVolume[channel];
    }

    for(int channel = 0; channel < 16; ++channel) {
      this.channelControl[channel] = this.defaultChannelVolume[channel] & -128;
    }

  }

  // Immediately begin fading out all active voices on one channel or all channels.
  private void stopChannel(int channel) {
    // The fade length comes from Config.sampleRate. A cursor still ramping is handed to the inner
    // mixer so its fade can finish after the voice is detached, and a held voice is also removed
    // from activeVoices.
    for(Voice voice = (Voice)this.mixer.streams.first(); voice != null; voice = (Voice)this.mixer.streams.next()) {
      if (channel < 0 || channel == voice.channel * 2114974573) {
        if (voice.cursor != null) {
          voice.cursor.fadeOut(-46901051 * Config.sampleRate / 100);
          if (voice.cursor.isRamping()) {
            this.mixer.mixer.add(voice.cursor);
          }

          voice.detach();
        }

        if (voice.filterEnv * 719007803 < 0) {
          this.activeVoices[voice.channel * 2114974573][voice.key * -795828631] = null;
        }

        voice.clear();
      }
    }

  }

  // Release notes kept alive by the legato flag whose keys are no longer held.
  private void releaseHeldNotes(int channel) {
    // Releases voices that legato kept sounding after their key slot was emptied by releaseNote;
    // it is called before the legato flag is cleared.
    if ((this.channelFlags[channel] & 2) != 0) {
      for(Voice voice = (Voice)this.mixer.streams.first(); voice != null; voice = (Voice)this.mixer.streams.next()) {
        if (channel == voice.channel * 2114974573 && this.activeVoices[channel][voice.key * -795828631] == null && voice.filterEnv * 719007803 < 0) {
          voice.filterEnv = 0;
        }
      }

    }
  }

  private void releaseSustain(int channel) {
    // Clears sustainPedal on each voice of the channel, but only while flag bit 4 is still set.
    if ((this.channelFlags[channel] & 4) != 0) {
      for(Voice voice = (Voice)this.mixer.streams.first(); voice != null; voice = (Voice)this.mixer.streams.next()) {
        if (channel == voice.channel * 2114974573) {
          voice.sustainPedal = 0;
        }
      }

    }
  }

  /**
   * Skews the channel pan toward the edges by the voice's per-key value, read as 64 for no change:
   * pan 12288 gives 16384-(4096*64+32>>6) = 12288, and pan 8192 stays 8192.
   */
  private int computePan(Voice voice) {
    int pan = this.channelPan[voice.channel * 2114974573];
    if (pan >= 8192) {
      return 16384 - ((16384 - pan) * (128 - voice.velocity * -1358567393) + 32 >> 6);
    } else {
      int velocity = voice.velocity * -1358567393;
      return velocity * pan + 32 >> 6;
    }
  }

  private void setPitchBendRange(int channel, int range) {
    this.pitchBendRange[channel] = range;
    // Exponential in the range: 0 gives 2097152, and each 16384/9 (about 1820) added doubles the
    // scale.
    this.pitchScale[channel] = (int)(2097152.0D * Math.pow(2.0D, (double)range * 5.4931640625E-4D) + 0.5D);
  }

  // Compute the base voice pitch from note position, pitch slide, channel bend, and vibrato state.
  private int computePitch(Voice voice) {
    // Pitch is measured in 256 units per semitone (key<<8). The glide term
    // pitchSlope*pitchDelta>>12 fades as renderVoice lowers pitchDelta, and the bend offset is
    // (bend-8192) scaled by expressionScale.
    int pitch = voice.position * 1080499421 + (voice.pitchSlope * -1558114147 * voice.pitchDelta * -103369499 >> 12);
    pitch += (this.pitchBend[voice.channel * 2114974573] - 8192) * this.expressionScale[voice.channel * 2114974573] >> 12;
    DataBlock envelope = voice.envelope;

    // Vibrato runs only when the envelope has a rate and some depth, either its own or from the
    // modulation controller; its own depth is scaled linearly by lifetime while lifetime is below
    // limit.
    if (envelope.startTime * -1018763351 > 0 && (envelope.capacity * -1310972373 > 0 || this.modulation[voice.channel * 2114974573] > 0)) {
      int depth = envelope.capacity * -1310972373 << 2;
      int limit = envelope.endTime * -1865429001 << 1;
      if (voice.lifetime * -1716322373 < limit) {
        depth = depth * voice.lifetime * -1716322373 / limit;
      }

      // 0.01227… is 2π/512, so the low nine bits of vibratoPhase are one full sine cycle.
      pitch += (int)((double)(depth + (this.modulation[voice.channel * 2114974573] >> 7)) * Math.sin(0.01227184630308513D * (double)(voice.vibratoPhase * 1789086901 & 511)));
    }

    // 2^(pitch/3072) turns pitch units into a ratio: when the sound's rate equals the
    // Config-derived divisor and pitch is 0 the result is 256, and pitch 3072 doubles it to 512.
    // Values at or below 0 become 1.
    int frequency = (int)((double)(voice.sound.sampleRate << 8) * Math.pow(2.0D, 3.255208333333333E-4D * (double)pitch) / (double)(Config.sampleRate * -46901051) + 0.5D);
    return frequency <= 0 ? 1 : frequency;
  }

  @Override
  protected final synchronized void mix(int[] dest, int off, int len) {
    if (this.sequencer.isActive()) {
      // tpm is sequence time per output sample. If the next event lies past this block, the
      // counter moves by the whole block; otherwise the samples up to the event are mixed, events
      // are processed, and the loop repeats. With tpm 100, counter 0 and event at 250,
      // (100+250-1)/100 = 3 samples come first.
      int tpm = tempo * -1178137521 * sequencer.pendingSamples / (-46901051 * Config.sampleRate);
      do {
        long here = 497425111599032637L * sampleCounter + (long)tpm * len;
        if (-1882446869992899313L * nextEventTime - here >= 0L) {
          sampleCounter = -4477008562629577195L * here;
          break;
        }

        int samples = (int)((tpm + (-1882446869992899313L * nextEventTime - 497425111599032637L * sampleCounter) - 1L) / (long)tpm);
        sampleCounter += -4477008562629577195L * (long)tpm * samples;
        mixer.mix(dest, off, samples);
        off += samples;
        len -= samples;
        advanceSequence();
      } while (sequencer.isActive());
    }

    // Mixes what is left of the block after the sequencer stops or the next event falls beyond it.
    mixer.mix(dest, off, len);
  }

  @Override
  protected final synchronized void skip(int count) {
    if (this.sequencer.isActive()) {
      // Same timing as mix, but the samples are skipped rather than rendered, so the sequence
      // stays in step while nothing is written.
      int bpm = tempo * -1178137521 * sequencer.pendingSamples / (-46901051 * Config.sampleRate);
      do {
        long time = 497425111599032637L * sampleCounter + (long)bpm * count;
        if (nextEventTime * -1882446869992899313L - time >= 0L) {
          sampleCounter = time * -4477008562629577195L;
          break;
        }

        int samples = (int)((bpm + (nextEventTime * -1882446869992899313L - 497425111599032637L * sampleCounter) - 1L) / (long)bpm);
        sampleCounter += -4477008562629577195L * (long)bpm * samples;
        mixer.skip(samples);
        count -= samples;
        advanceSequence();
      } while (sequencer.isActive());
    }

    mixer.skip(count);
  }

  // Advance the MIDI sequencer and process any due events for the current tick.
  private void advanceSequence() {
    // The outer loop repeats while the next earliest track has the same tick, so every event at
    // one tick is handled before time moves on; the inner loop takes one track's events at that
    // tick.
    int track = this.currentTick * -1428568465;
    int tick = this.tickTime * 1904193865;
    long time = this.nextEventTime * -1882446869992899313L;

    while(tick == this.tickTime * 1904193865) {
      while(this.sequencer.trackTimes[track] == tick) {
        this.sequencer.advanceTrack(track);
        int event = this.sequencer.readEvent(track);
        int channel;
        int key;
        int velocity;
        if (event != 1) {
          int command;
          // Only events with a status byte (bit 7 set) are acted on.
          if ((event & 128) != 0) {
            command = event & 240;
            if (command == 128) {
              channel = event & 15;
              key = event >> 8 & 127;
              this.releaseNote(channel, key);
            }

            if (command == 144) {
              channel = event & 15;
              key = event >> 8 & 127;
              velocity = event >> 16 & 127;
              if (velocity > 0) {
                noteOn: {
                  // A note-on first releases any voice already held for the same key.
                  this.releaseNote(channel, key);
                  if ((this.channelFlags[channel] & 2) != 0) {
                    // In legato mode the newest held voice on the channel is retuned instead of
                    // starting a new one: it moves to the new key slot, its position shifts by the
                    // key difference <<8, and pitchSlope stores the old pitch minus the new
                    // position so the glide term, which renderVoice shrinks each block, starts
                    // from the old pitch.
                    for(Voice voice = (Voice)this.mixer.streams.last(); voice != null; voice = (Voice)this.mixer.streams.previous()) {
                      if (channel == voice.channel * 2114974573 && voice.filterEnv * 719007803 < 0) {
                        this.activeVoices[channel][voice.key * -795828631] = null;
                        this.activeVoices[channel][key] = voice;
                        int pitch = voice.position * 1080499421 + (voice.pitchSlope * -1558114147 * voice.pitchDelta * -103369499 >> 12);
                        voice.position += (key - voice.key * -795828631 << 8) * 2057214837;
                        voice.pitchSlope = (pitch - voice.position * 1080499421) * 1674442165;
                        voice.pitchDelta = -24195072;
                        voice.key = key * -1935224359;
                        break noteOn;
                      }
                    }
                  }

                  // With no cached instrument or no sound for the key, the note is silently
                  // ignored.
                  Instrument instrument = (Instrument)this.instrumentCache.find((long)this.channelProgram[channel]);
                  if (instrument != null) {
                    RawSound sound = instrument.sounds[key];
                    if (sound != null) {
                      Voice voice = new Voice();
                      voice.channel = channel * 567873125;
                      voice.instrument = instrument;
                      voice.sound = sound;
                      voice.envelope = instrument.envelopes[key];
                      voice.group = instrument.groups[key] * 1395228449;
                      voice.key = key * -1935224359;
                      // Velocity enters the gain squared, added to a base of 1024.
                      voice.gain = (1024 + instrument.gains[key] * instrument.volumeScale * -33356305 * velocity * velocity >> 11) * 934531351;
                      voice.velocity = (instrument.velocities[key] & 255) * -61893665;
                      // Bits 0-14 of startOffsets shift the note's position down; a negative
                      // startOffsets entry marks a looping sample (loop count -1 and
                      // ping-pong-aware start).
                      voice.position = ((key << 8) - (instrument.startOffsets[key] & 32767)) * 2057214837;
                      voice.volumeEnv = 0;
                      voice.pitchEnv = 0;
                      voice.pitchEnvSeg = 0;
                      // filterEnv gets the held value that releaseNote later replaces with 0 to
                      // start the release.
                      voice.filterEnv = 1195890445;
                      voice.filterEnvSeg = 0;
                      // With controller 16/48 at zero the cursor starts at full computed volume;
                      // otherwise it starts silent at the offset position and renderVoice's rampTo
                      // brings the volume up.
                      if (this.generalControl[channel] == 0) {
                        voice.cursor = SoundCursor.create(sound, this.computePitch(voice), this.computeVoiceVolume(voice), this.computePan(voice));
                      } else {
                        voice.cursor = SoundCursor.create(sound, this.computePitch(voice), 0, this.computePan(voice));
                        this.updateVoiceVolume(voice, instrument.startOffsets[key] < 0);
                      }

                      if (instrument.startOffsets[key] < 0) {
                        voice.cursor.setLoopCount(-1);
                      }

                      // Exclusive groups: a held voice owning the same group slot is released and
                      // loses its key slot before the new voice takes the slot.
                      if (voice.group * 921879777 >= 0) {
                        Voice group = this.voicesByKey[channel][voice.group * 921879777];
                        if (group != null && group.filterEnv * 719007803 < 0) {
                          this.activeVoices[channel][group.key * -795828631] = null;
                          group.filterEnv = 0;
                        }

                        this.voicesByKey[channel][voice.group * 921879777] = voice;
                      }

                      this.mixer.streams.add(voice);
                      this.activeVoices[channel][key] = voice;
                    }
                  }
                }
              } else {
                this.releaseNote(channel, key);
              }
            }

            if (command == 176) {
              channel = event & 15;
              key = event >> 8 & 127;
              velocity = event >> 16 & 127;
              // Bank select uses the same packing as in loadSequence: MSB into bits 14-20, LSB
              // into bits 7-13.
              if (key == 0) {
                this.channelControl[channel] = (velocity << 14) + (this.channelControl[channel] & -2080769);
              }

              if (key == 32) {
                this.channelControl[channel] = (this.channelControl[channel] & -16257) + (velocity << 7);
              }

              if (key == 1) {
                this.modulation[channel] = (this.modulation[channel] & -16257) + (velocity << 7);
              }

              if (key == 33) {
                this.modulation[channel] = (this.modulation[channel] & -128) + velocity;
              }

              if (key == 5) {
                this.fineTune[channel] = (this.fineTune[channel] & -16257) + (velocity << 7);
              }

              if (key == 37) {
                this.fineTune[channel] = (this.fineTune[channel] & -128) + velocity;
              }

              int m;
              if (key == 7) {
                this.channelVolume[channel] = (this.channelVolume[channel] & -16257) + (velocity << 7);
              }

              if (key == 39) {
                this.channelVolume[channel] = (this.channelVolume[channel] & -128) + velocity;
              }

              if (key == 10) {
                this.channelPan[channel] = (this.channelPan[channel] & -16257) + (velocity << 7);
              }

              if (key == 42) {
                this.channelPan[channel] = (this.channelPan[channel] & -128) + velocity;
              }

              if (key == 11) {
                this.channelExpression[channel] = (this.channelExpression[channel] & -16257) + (velocity << 7);
              }

              if (key == 43) {
                this.channelExpression[channel] = (this.channelExpression[channel] & -128) + velocity;
              }

              // Switch controllers treat 64 and above as on.
              if (key == 64) {
                if (velocity >= 64) {
                  this.channelFlags[channel] |= 1;
                } else {
                  this.channelFlags[channel] &= -2;
                }
              }

              if (key == 65) {
                if (velocity >= 64) {
                  this.channelFlags[channel] |= 2;
                } else {
                  this.releaseHeldNotes(channel);
                  this.channelFlags[channel] &= -3;
                }
              }

              // 99/98 and 101/100 each fill one 7-bit half of the selection; 101/100 also add bit
              // 14 so the two kinds never compare equal.
              if (key == 99) {
                this.controllerValue[channel] = (velocity << 7) + (this.controllerValue[channel] & 127);
              }

              if (key == 98) {
                this.controllerValue[channel] = (this.controllerValue[channel] & 16256) + velocity;
              }

              if (key == 101) {
                this.controllerValue[channel] = ((this.controllerValue[channel] & 127) + 16384) + (velocity << 7);
              }

              if (key == 100) {
                this.controllerValue[channel] = ((this.controllerValue[channel] & 16256) + 16384) + velocity;
              }

              // 120 fades out every voice on the channel, 121 restores its controllers, and 123
              // releases its held notes; channel is never negative here.
              if (key == 120) {
                this.stopChannel(channel);
              }

              if (key == 121) {
                this.resetChannel(channel);
              }

              if (key == 123) {
                for(Voice voice = (Voice)this.mixer.streams.first(); voice != null; voice = (Voice)this.mixer.streams.next()) {
                  if ((channel < 0 || voice.channel * 2114974573 == channel) && voice.filterEnv * 719007803 < 0) {
                    this.activeVoices[voice.channel * 2114974573][voice.key * -795828631] = null;
                    voice.filterEnv = 0;
                  }
                }
              }

              // Data entry changes expressionScale only for selection 16384 (both 101 and 100 at
              // 0); coarse 12 gives 1536, so a full bend reaches 8191*1536>>12 = 3071 units, about
              // twelve semitones.
              if (key == 6) {
                m = this.controllerValue[channel];
                if (m == 16384) {
                  this.expressionScale[channel] = (velocity << 7) + (this.expressionScale[channel] & -16257);
                }
              }

              if (key == 38) {
                m = this.controllerValue[channel];
                if (m == 16384) {
                  this.expressionScale[channel] = (this.expressionScale[channel] & -128) + velocity;
                }
              }

              if (key == 16) {
                this.generalControl[channel] = (velocity << 7) + (this.generalControl[channel] & -16257);
              }

              if (key == 48) {
                this.generalControl[channel] = (this.generalControl[channel] & -128) + velocity;
              }

              if (key == 81) {
                if (velocity >= 64) {
                  this.channelFlags[channel] |= 4;
                } else {
                  this.releaseSustain(channel);
                  this.channelFlags[channel] &= -5;
                }
              }

              if (key == 17) {
                this.setPitchBendRange(channel, (this.pitchBendRange[channel] & -16257) + (velocity << 7));
              }

              if (key == 49) {
                this.setPitchBendRange(channel, (this.pitchBendRange[channel] & -128) + velocity);
              }
            }

            if (command == 192) {
              channel = event & 15;
              key = event >> 8 & 127;
              this.setChannelProgram(channel, this.channelControl[channel] + key);
            }

            // event>>9 & 16256 moves bits 16-22 into bits 7-13, building a 14-bit bend; LSB 0 and
            // MSB 64 give 8192, the centre.
            if (command == 224) {
              channel = event & 15;
              key = event >> 8 & 127;
              velocity = event >> 9 & 16256;
              command = key + velocity;
              this.pitchBend[channel] = command;
            }

            command = event & 255;
            // Status 255 resets every controller and fades out all voices.
            if (command == 255) {
              this.resetAllControllers();
            }
          }

          this.sequencer.updateEvent(track);
          this.sequencer.scheduleTrack(track);
        } else {
          // End of track. When every track is done the sequence stops unless looping; one that
          // ends at tick 0 stops even when looping, since restarting would not move time forward.
          this.sequencer.endTrack();
          this.sequencer.scheduleTrack(track);
          if (this.sequencer.isDone()) {
            if (!this.looping || tick == 0) {
              this.resetAllControllers();
              this.sequencer.reset();
              return;
            }

            // Looping continues from the end time: the clock is set to it and each track is
            // rewound to its start and its first event reread.
            this.sequencer.clock = time;
            int index = 0;

            for(int count = this.sequencer.trackLengths.length; index < count; ++index) {
              this.sequencer.trackTimes[index] = 0;
              this.sequencer.trackCounters[index] = 0;
              this.sequencer.reader.offset = this.sequencer.trackStarts[index] * 1303963473;
              this.sequencer.updateEvent(index);
              this.sequencer.trackLengths[index] = this.sequencer.reader.offset * 1736753585;
            }
          }

          break;
        }
      }

      track = this.sequencer.nextIndex();
      tick = this.sequencer.trackTimes[track];
      time = this.sequencer.timeOf(tick);
    }

    // Stores the earliest track, its tick and its time for the next mix or skip.
    this.currentTick = track * 1857679;
    this.tickTime = tick * -638054151;
    this.nextEventTime = 1395177067055174127L * time;
  }

  // Release the voice held for a key; in legato mode only when another held voice remains on the channel.
  private void releaseNote(int channel, int key) {
    // Without legato the voice is released at once. With legato it is released only if another
    // held voice remains on the channel; otherwise it keeps sounding with an empty key slot until
    // releaseHeldNotes runs when controller 65 turns off.
    Voice voice = this.activeVoices[channel][key];
    if (voice != null) {
      this.activeVoices[channel][key] = null;
      if ((this.channelFlags[channel] & 2) != 0) {
        for(Voice other = (Voice)this.mixer.streams.first(); other != null; other = (Voice)this.mixer.streams.next()) {
          if (voice.channel * 2114974573 == other.channel * 2114974573 && other.filterEnv * 719007803 < 0 && other != voice) {
            voice.filterEnv = 0;
            return;
          }
        }
      } else {
        voice.filterEnv = 0;
      }

    }
  }

  @Override
  protected final synchronized int getAvailable() {
    return 0;
  }

  /**
   * The mixer is the only child stream: first returns it and next returns null.
   */
  @Override
  protected final synchronized SoundStream first() {
    return this.mixer;
  }

  @Override
  protected final synchronized SoundStream next() {
    return null;
  }

  // Advance a voice's envelopes for one block; returns true when the voice has finished and was removed.
  final boolean renderVoice(Voice voice, int[] dest, int off, int length) {
    SoundCursor cursor;
    // Sets the ramp length, derived from Config.sampleRate, that fadeOut and rampTo use below.
    voice.volumeLevel = -46901051 * Config.sampleRate / 100 * 537115961;
    int end;
    // A released voice whose cursor is gone or has left the range 0 to length<<8 is detached,
    // cleared and dropped from its group slot.
    if (voice.filterEnv * 719007803 >= 0 && (voice.cursor == null || !((end = (cursor = voice.cursor).position) >= 0 && end < ((RawSound)cursor.buffer).data.length << 8))) {
      voice.detach();
      voice.clear();
      if (voice.group * 921879777 > 0 && this.voicesByKey[voice.channel * 2114974573][voice.group * 921879777] == voice) {
        this.voicesByKey[voice.channel * 2114974573][voice.group * 921879777] = null;
        return true;
      }

      return true;
    }

    // The glide shrinks each block by 16*2^(fineTune/2032), clamped at 0: fineTune 0 gives 16, and
    // the default 8192 gives about 262.
    end = voice.pitchDelta * -103369499;
    if (end > 0) {
      end -= (int)(16.0D * Math.pow(2.0D, 4.921259842519685E-4D * (double)this.fineTune[voice.channel * 2114974573]) + 0.5D);
      if (end < 0) {
        end = 0;
      }

      voice.pitchDelta = end * -579868435;
    }

    voice.cursor.setRate(this.computePitch(voice));
    DataBlock envelope = voice.envelope;
    boolean ended = false;
    voice.lifetime -= 761926285;
    voice.vibratoPhase += envelope.startTime * -1339163739;
    // Key tracking: basePitch is the distance from key 60 in 256 units, and 5.086e-6 is 1/196608.
    // Key 72 with a rate of 64 gives 128*2^(3072*64/196608) = 256 per block, twice the 128 of key
    // 60.
    double basePitch = (double)((voice.pitchSlope * -1558114147 * voice.pitchDelta * -103369499 >> 12) + (voice.key * -795828631 - 60 << 8));
    double rateScale = 5.086263020833333E-6D * basePitch;
    if (envelope.typeId * -2080964847 > 0) {
      if (envelope.length * 1806465307 > 0) {
        voice.volumeEnv += (int)(128.0D * Math.pow(2.0D, rateScale * (double)(envelope.length * 1806465307)) + 0.5D) * -781140913;
      } else {
        voice.volumeEnv -= 1201789056;
      }
    }

    if (envelope.extraData != null) {
      if (envelope.offset * -918845069 > 0) {
        voice.pitchEnv += (int)(128.0D * Math.pow(2.0D, rateScale * (double)(envelope.offset * -918845069)) + 0.5D) * 703432817;
      } else {
        voice.pitchEnv -= 154912640;
      }

      // Moves to later segments while the counter has passed the next point's position; the voice
      // ends on the last point when its gain is 0.
      while(voice.pitchEnvSeg * -1846924877 < envelope.extraData.length - 2 && voice.pitchEnv * -1695729519 > (envelope.extraData[2 + voice.pitchEnvSeg * -1846924877] & 255) << 8) {
        voice.pitchEnvSeg -= 253666570;
      }

      if (voice.pitchEnvSeg * -1846924877 == envelope.extraData.length - 2 && envelope.extraData[voice.pitchEnvSeg * -1846924877 + 1] == 0) {
        ended = true;
      }
    }

    // The release envelope advances only after release, while hold bit 1 is clear, and not while
    // the voice still owns its group slot.
    if (voice.filterEnv * 719007803 >= 0 && envelope.data != null && (this.channelFlags[voice.channel * 2114974573] & 1) == 0 && (voice.group * 921879777 < 0 || this.voicesByKey[voice.channel * 2114974573][voice.group * 921879777] != voice)) {
      if (envelope.flags * 485290785 > 0) {
        voice.filterEnv += (int)(128.0D * Math.pow(2.0D, rateScale * (double)(envelope.flags * 485290785)) + 0.5D) * -1195890445;
      } else {
        voice.filterEnv += 1544845696;
      }

      while(voice.filterEnvSeg * -437862515 < envelope.data.length - 2 && voice.filterEnv * 719007803 > (envelope.data[2 + voice.filterEnvSeg * -437862515] & 255) << 8) {
        voice.filterEnvSeg += 1581856394;
      }

      if (voice.filterEnvSeg * -437862515 == envelope.data.length - 2) {
        ended = true;
      }
    }

    // On ending, the fade is rendered or skipped here directly through the cursor; a cursor still
    // ramping is handed to the inner mixer, and true tells the caller the voice is gone.
    if (ended) {
      voice.cursor.fadeOut(voice.volumeLevel * 1112154377);
      if (dest != null) {
        voice.cursor.mix(dest, off, length);
      } else {
        voice.cursor.skip(length);
      }

      if (voice.cursor.isRamping()) {
        this.mixer.mixer.add(voice.cursor);
      }

      voice.detach();
      if (voice.filterEnv * 719007803 >= 0) {
        voice.clear();
        if (voice.group * 921879777 > 0 && this.voicesByKey[voice.channel * 2114974573][voice.group * 921879777] == voice) {
          this.voicesByKey[voice.channel * 2114974573][voice.group * 921879777] = null;
          return true;
        }

        return true;
      }

      return true;
    } else {
      // A live voice ramps to the newly computed volume and pan over the ramp length, and false
      // keeps it.
      voice.cursor.rampTo(voice.volumeLevel * 1112154377, this.computeVoiceVolume(voice), this.computePan(voice));
      return false;
    }
  }

  public MidiSynthesizer() {
    this.masterVolume = 1423203584;
    this.tempo = 690276800;
    this.channelVolume = new int[16];
    this.channelPan = new int[16];
    this.channelExpression = new int[16];
    this.defaultChannelVolume = new int[16];
    this.channelProgram = new int[16];
    this.channelControl = new int[16];
    this.pitchBend = new int[16];
    this.modulation = new int[16];
    this.fineTune = new int[16];
    this.channelFlags = new int[16];
    this.controllerValue = new int[16];
    this.expressionScale = new int[16];
    this.generalControl = new int[16];
    this.pitchBendRange = new int[16];
    this.pitchScale = new int[16];
    // One slot per channel and key (or group number), 16 by 128.
    this.activeVoices = new Voice[16][128];
    this.voicesByKey = new Voice[16][128];
    this.sequencer = new SequencerState();
    this.mixer = new StreamMixer(this);
    this.instrumentCache = new NodeHashTable(128);

    // Sets every channel's controllers and programs to their defaults.
    this.resetAllControllers();
  }

  static int getWindowMode() {
    // Returns 2 when GameApplet.resizableMode is set and 1 otherwise.
    return GameApplet.resizableMode ? 2 : 1;
  }

  final static void applyAdjustment(Character character, int factor) {
    // Passes the character's screen coordinates and factor to CachedSprite.transformPoint.
    CachedSprite.transformPoint(character.screenX * -1051150961, character.screenY * -844883935, factor);
  }
}
