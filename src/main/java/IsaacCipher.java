/**
 * Produces a stream of pseudo-random ints from a seed, beside two static helpers that share no
 * state with it. The constructor copies the seed into data and calls mix, which folds data and
 * then results into eight running words, fills results and ends with a first generate. generate
 * rewrites all 256 words of results and data from accum, count and state; nextInt hands out data
 * from index 255 down and calls generate when the block runs out. addMessage files a message into
 * a per-index table and two shared lists, and toSignedString formats an int.
 */
public final class IsaacCipher {

   private int[] results = new int[256];
   private int[] data = new int[256];
   private int count;
   private int accum;
   private int state;
   private int remaining = 256;

   /**
    * The seed is copied from index 0; a seed longer than 256 throws, and a shorter one leaves the
    * remaining words zero.
    */
   IsaacCipher(int[] seed) {
      for(int index = 0; index < seed.length; ++index) {
         this.data[index] = seed[index];
      }

      this.mix();
   }

   /**
    * Keeps the newest message at entries[0] of the table for index, shifting older ones down and
    * reusing the object in slot 99 when there is one. The message is then relinked into a hash
    * bucket by uid and at the tail of PacketProcessor.definitionPool.
    */
   static void addMessage(int index, String name, String label, String owner) {
      Object table = (SpriteTable)PacketProcessor.lookupMap.get(index);
      if(table == null) {
         table = new SpriteTable();
         PacketProcessor.lookupMap.put(index, table);
      }

      // Slot 99 is read before the shift overwrites it, so a full table recycles its oldest
      // message instead of allocating.
      SceneTile message = ((SpriteTable)table).entries[99];

      // Entries move down one slot, starting from count; when count reads 100, position 100 is
      // skipped so nothing is written to entries[100].
      for(int position = 20030413 * ((SpriteTable)table).count; position > 0; --position) {
         if(position != 100) {
            ((SpriteTable)table).entries[position] = ((SpriteTable)table).entries[position - 1];
         }
      }

      if(message == null) {
         message = new SceneTile(index, name, owner, label);
      } else {
         // A recycled message is detached from both lists and given a fresh uid and the current
         // tick before its text fields are replaced.
         message.unlink();
         message.unlinkDual();
         message.uid = ((PacketProcessor.loadCount += 945207589) * 2036382381 - 1) * -696217951;
         message.plane = GameApplet.tickCount * -298467899;
         message.index = index * -520272377;
         message.name = name;
         message.owner = owner;
         message.label = label;
      }

      ((SpriteTable)table).entries[0] = message;
      // The count stops growing at 100.
      if(((SpriteTable)table).count * 20030413 < 100) {
         ((SpriteTable)table).count += 1307836677;
      }

      // link into the hash bucket for its uid
      long key = message.uid * 870241633;
      if(message.previous != null) {
         message.unlink();
      }

      // The bucket is the key's low bits masked by bucketCount - 1, so bucketCount must be a power
      // of two; e.g. 32 buckets and key 70 give bucket 6. The node goes just before the bucket
      // sentinel.
      LinkNode bucket = PacketProcessor.objectCache.buckets[(int)(key & PacketProcessor.objectCache.bucketCount - 1)];
      message.previous = bucket.previous;
      message.next = bucket;
      message.previous.next = message;
      message.next.previous = message;
      message.key = key;

      // append to the end of the second list
      if(message.prev != null) {
         message.unlinkDual();
      }

      message.prev = PacketProcessor.definitionPool.head.prev;
      message.queueNext = PacketProcessor.definitionPool.head;
      message.prev.queueNext = message;
      message.queueNext.prev = message;
      JavaApplet.messageCycle = JavaApplet.tickCounter * 442638639;
   }

   private void mix() {
      // All eight words start from one constant and are stirred four times, so they differ before
      // any seed word is added.
      int s7 = -1640531527;
      int s6 = -1640531527;
      int s5 = -1640531527;
      int s4 = -1640531527;
      int s3 = -1640531527;
      int s2 = -1640531527;
      int s1 = -1640531527;
      int s0 = -1640531527;

      for(int round = 0; round < 4; ++round) {
         s0 ^= s1 << 11;
         s3 += s0;
         s1 += s2;
         s1 ^= s2 >>> 2;
         s4 += s1;
         s2 += s3;
         s2 ^= s3 << 8;
         s5 += s2;
         s3 += s4;
         s3 ^= s4 >>> 16;
         s6 += s3;
         s4 += s5;
         s4 ^= s5 << 10;
         s7 += s4;
         s5 += s6;
         s5 ^= s6 >>> 4;
         s0 += s5;
         s6 += s7;
         s6 ^= s7 << 8;
         s1 += s6;
         s7 += s0;
         s7 ^= s0 >>> 9;
         s2 += s7;
         s0 += s1;
      }

      // The first pass adds seed words from data eight at a time and stores each stirred group
      // into results.
      for(int index = 0; index < 256; index += 8) {
         s0 += this.data[index];
         s1 += this.data[index + 1];
         s2 += this.data[index + 2];
         s3 += this.data[index + 3];
         s4 += this.data[index + 4];
         s5 += this.data[index + 5];
         s6 += this.data[index + 6];
         s7 += this.data[index + 7];
         s0 ^= s1 << 11;
         s3 += s0;
         s1 += s2;
         s1 ^= s2 >>> 2;
         s4 += s1;
         s2 += s3;
         s2 ^= s3 << 8;
         s5 += s2;
         s3 += s4;
         s3 ^= s4 >>> 16;
         s6 += s3;
         s4 += s5;
         s4 ^= s5 << 10;
         s7 += s4;
         s5 += s6;
         s5 ^= s6 >>> 4;
         s0 += s5;
         s6 += s7;
         s6 ^= s7 << 8;
         s1 += s6;
         s7 += s0;
         s7 ^= s0 >>> 9;
         s2 += s7;
         s0 += s1;
         this.results[index] = s0;
         this.results[index + 1] = s1;
         this.results[index + 2] = s2;
         this.results[index + 3] = s3;
         this.results[index + 4] = s4;
         this.results[index + 5] = s5;
         this.results[index + 6] = s6;
         this.results[index + 7] = s7;
      }

      // The second pass repeats over results itself, carrying the words over from the first pass,
      // so every output word depends on the whole seed.
      for(int index = 0; index < 256; index += 8) {
         s0 += this.results[index];
         s1 += this.results[index + 1];
         s2 += this.results[index + 2];
         s3 += this.results[index + 3];
         s4 += this.results[index + 4];
         s5 += this.results[index + 5];
         s6 += this.results[index + 6];
         s7 += this.results[index + 7];
         s0 ^= s1 << 11;
         s3 += s0;
         s1 += s2;
         s1 ^= s2 >>> 2;
         s4 += s1;
         s2 += s3;
         s2 ^= s3 << 8;
         s5 += s2;
         s3 += s4;
         s3 ^= s4 >>> 16;
         s6 += s3;
         s4 += s5;
         s4 ^= s5 << 10;
         s7 += s4;
         s5 += s6;
         s5 ^= s6 >>> 4;
         s0 += s5;
         s6 += s7;
         s6 ^= s7 << 8;
         s1 += s6;
         s7 += s0;
         s7 ^= s0 >>> 9;
         s2 += s7;
         s0 += s1;
         this.results[index] = s0;
         this.results[index + 1] = s1;
         this.results[index + 2] = s2;
         this.results[index + 3] = s3;
         this.results[index + 4] = s4;
         this.results[index + 5] = s5;
         this.results[index + 6] = s6;
         this.results[index + 7] = s7;
      }

      this.generate();
   }

   /**
    * Returns the next word of the stream; a new block of 256 is made when the last one is used up.
    */
   final int nextInt() {
      // remaining starts at 256, so the first call returns data[255] and the 257th call triggers a
      // new block.
      if(this.remaining-- == 0) {
         this.generate();
         this.remaining = 255;
      }

      return this.data[this.remaining];
   }

   private void generate() {
      // count advances by a fixed step on every call and is folded into accum before the loop.
      this.accum += (this.count -= 524507493) * -1437406195;

      for(int index = 0; index < 256; ++index) {
         int value = this.results[index];
         // The low two bits of index pick the shift for state: 0 uses << 13, 1 uses >>> 6, 2 uses
         // << 2 and 3 uses >>> 16.
         if((index & 2) == 0) {
            if((index & 1) == 0) {
               this.state = (this.state * -1696567 ^ this.state * -1696567 << 13) * 1797045625;
            } else {
               this.state = (this.state * -1696567 ^ this.state * -1696567 >>> 6) * 1797045625;
            }
         } else if((index & 1) == 0) {
            this.state = (this.state * -1696567 ^ this.state * -1696567 << 2) * 1797045625;
         } else {
            this.state = (this.state * -1696567 ^ this.state * -1696567 >>> 16) * 1797045625;
         }

         // state also takes in the word half a block away, index + 128 wrapped by & 255.
         this.state += this.results[128 + index & 255] * 1797045625;
         // (value & 1020) >> 2 takes bits 2 to 9 of value as an index from 0 to 255; e.g. value
         // 0x3F4 gives 253.
         int next = this.accum * -585522657 + this.results[(value & 1020) >> 2] + this.state * -1696567;
         this.results[index] = next;
         // accum is refreshed from value plus the word of results picked by bits 10 to 17 of next,
         // and data[index] is derived from the new accum.
         this.data[index] = (this.accum = (this.results[(next >> 8 & 1020) >> 2] + value) * -1630447137) * -585522657;
      }

   }

   /**
    * A non-negative value gets a leading '+' and its base-10 digits; a negative one goes to
    * Integer.toString, which already adds '-'.
    */
   public static String toSignedString(int value, boolean flag) {
      if(value >= 0) {
         int remaining = value;
         String result;
         if(value >= 0) {
            // length counts the sign and one digit, plus one for each further digit; e.g. 42 gives
            // 3 and fills "+42" from the right.
            int length = 2;

            for(int rest = value / 10; rest != 0; rest /= 10) {
               ++length;
            }

            char[] chars = new char[length];

            for(int position = length - 1; position > 0; --position) {
               int previous = remaining;
               remaining /= 10;
               int digit = previous - remaining * 10;
               if(digit >= 10) {
                  chars[position] = (char)(87 + digit);
               } else {
                  chars[position] = (char)(digit + 48);
               }
            }

            chars[0] = 43;
            result = new String(chars);
         } else {
            result = Integer.toString(value, 10);
         }

         return result;
      } else {
         return Integer.toString(value);
      }
   }
}
