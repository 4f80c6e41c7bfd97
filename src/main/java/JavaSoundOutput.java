/*
 * Plays mixed audio through a Java Sound source line as signed 16-bit little-endian PCM, mono or
 * stereo. attach must run first to build the format and a 256-frame byte buffer; open then gets
 * and starts the line. mixTick converts the shared mixBuffer into bytes and writes them, and reset
 * closes the line.
 */
import java.awt.Component;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;

public final class JavaSoundOutput extends Config {

   private AudioFormat format;
   private byte[] buffer;
   private SourceDataLine line;
   private int samplesWritten;

   @Override
   final void attach(Component component) {
      this.format = new AudioFormat(sampleRate * -46901051, 16, stereo?2:1, true, false);
      // 256 frames of 2 bytes per channel: 512 bytes mono, 1024 stereo.
      this.buffer = new byte[256 << (stereo?2:1)];
   }

   @Override
   final void open(int size) throws LineUnavailableException {
      try {
         // The line buffer is requested in bytes: size frames times 2 or 4.
         this.line = (SourceDataLine)AudioSystem.getLine(new DataLine.Info(SourceDataLine.class, this.format, size << (stereo?2:1)));
         this.line.open();
         this.line.start();
         this.samplesWritten = size * -273189997;
      } catch (LineUnavailableException e) {
         // retry with a power-of-two size before giving up
         if(Integer.bitCount(size) != 1) {
            this.open(MathUtils.nextPowerOfTwo(size));
            return;
         }

         this.line = null;
         throw e;
      }
   }

   @Override
   final int currentLevel() {
      // Queued frames are the value stored by open less the free space, converted from bytes to
      // frames.
      return this.samplesWritten * -95509861 - (this.line.available() >> (stereo?2:1));
   }

   @Override
   final void mixTick() {
      int count = 256;
      if(stereo)
         count <<= 1;

      for(int index = 0; index < count; ++index) {
         int sample;
         // A sample outside -8388608..8388607 makes the sum fall outside 0..0xFFFFFF, and 8388607
         // ^ (sample >> 31) then clamps it to 8388607 or -8388608; bits 8 to 23 are written low
         // byte first.
         if(((sample = mixBuffer[index]) + 8388608 & ~0xffffff) != 0) {
            sample = 8388607 ^ sample >> 31;
         }

         this.buffer[index << 1] = (byte)(sample >> 8);
         this.buffer[1 + (index << 1)] = (byte)(sample >> 16);
      }

      this.line.write(this.buffer, 0, count << 1);
   }

   @Override
   final void process() {
      this.line.flush();
   }

   @Override
   final void reset() {
      if(this.line != null) {
         this.line.close();
         this.line = null;
      }

   }
}
