/*
 * Loads one archive and its index, checking each piece against a CRC32 and a version before
 * accepting it. The index comes first: setCrcAndFetch records the expected values and reads the
 * index from secondaryStore or asks FileFetcher for it, and onDataReceived verifies it, loads it
 * and calls queueSegments. queueSegments puts a CacheEntry for every non-empty group on the shared
 * RequestWorker queue, and each group's bytes return through onDataReceived, where a match sets
 * segmentLoaded and a mismatch asks the network again. getIndexPercent and getLoadPercent report
 * progress from these flags and the download buffer.
 */
import java.util.zip.CRC32;

public class FileRequest extends Archive {

   /**
    * Volatile, so a write made on one thread is seen by the others.
    */
   volatile boolean complete = false;
   private boolean requeue = false;
   /**
    * Holds the last group queued by queueSegments; if it still reads -1 after queueing, no group
    * was queued.
    */
   private int progress = -1514324787;
   FileStore primaryStore;
   FileStore secondaryStore;
   int key;
   private int expectedCrc;
   private int expectedVersion;
   private static CRC32 crcCalculator = new CRC32();
   /**
    * One flag per group, set once the group's bytes pass the CRC and version check; loadGroup then
    * reads the group from primaryStore instead of the network.
    */
   volatile boolean[] segmentLoaded;
   static FileRequest skinArchive;

   /**
    * With InputSource.writer present, this reads the expected index CRC and version from it and
    * starts loading. Without it, this sends a request for group 255, file 255 and records itself
    * in Globals.fileRequests under its archive id.
    */
   public FileRequest(FileStore primaryStore, FileStore secondaryStore, int key, boolean releaseGroups, boolean releaseFiles, boolean requeue) {
      super(releaseGroups, releaseFiles);
      this.primaryStore = primaryStore;
      this.secondaryStore = secondaryStore;
      this.key = key * 228536573;
      this.requeue = requeue;
      int archiveId = 0;
      archiveId = this.key * -2055050155;
      if(InputSource.writer != null) {
         InputSource.writer.offset = archiveId * 1841773192 - 2070117227;
         this.setCrcAndFetch(InputSource.writer.readInt(), InputSource.writer.readInt());
      } else {
         FileFetcher.request((FileRequest)null, 255, 255, 0, (byte)0, true);
         Globals.fileRequests[archiveId] = this;
      }

   }

   /**
    * Returns 100 when complete and 99 once group data exists. Otherwise it returns the download
    * progress of this archive's index record, capped at 99 so that only completion reports 100.
    */
   public final int getIndexPercent() {
      if(this.complete) {
         return 100;
      } else if(this.groupData != null) {
         return 99;
      } else {
         // 16711680 is 255 << 16, so this key matches an index record requested as group 255 under
         // the archive id, e.g. archive 7 gives 16711687.
         long recordKey = (long)(16711680 + this.key * -2055050155);
         int percent;
         if(PacketBuffer.hasher != null && PacketBuffer.hasher.key == recordKey) {
            // The share of the download buffer already received, plus one so an active download
            // never reads 0.
            percent = 1 + Globals.downloadBuffer.offset * 139913075 / (-PacketBuffer.hasher.kind + Globals.downloadBuffer.data.length);
         } else {
            percent = 0;
         }

         int result = percent;
         if(percent >= 100) {
            result = 99;
         }

         return result;
      }
   }

   @Override
   final void prepareGroup(int group) {
      Priority.removeFromQueue(this.key * -2055050155, group);
   }

   @Override
   final void loadGroup(int group) {
      // A verified group is read locally: first from an entry still waiting on the request queue,
      // else straight from primaryStore. Any other group is requested from the network with its
      // expected CRC from fileIds.
      if(this.primaryStore != null && this.segmentLoaded != null && this.segmentLoaded[group]) {
         FileStore store = this.primaryStore;
         byte[] cached = null;
         LinkQueue queue = RequestWorker.requestQueue;
         // The queue is shared with worker threads, so the scan holds its lock; entries whose id
         // does not read zero are passed over.
         synchronized(queue) {
            for(CacheEntry entry = (CacheEntry)RequestWorker.requestQueue.takeFirstAdvance(); entry != null; entry = (CacheEntry)RequestWorker.requestQueue.nextNode()) {
               if(group == entry.key && store == entry.loader && 1295328921 * entry.id == 0) {
                  cached = entry.data;
                  break;
               }
            }
         }

         if(cached == null) {
            // immediate is true here, so the bytes are kept in groupData if they verify.
            this.onDataReceived(store, group, store.readRecord(group), true);
         } else {
            this.onDataReceived(store, group, cached, true);
         }
      } else {
         FileFetcher.request(this, this.key * -2055050155, group, this.fileIds[group], (byte)2, true);
      }
   }

   /**
    * Both paths, the local read from secondaryStore and the network request for group 255, end in
    * onDataReceived, which checks the bytes against the values stored here.
    */
   final void setCrcAndFetch(int crc, int version) {
      this.expectedCrc = crc * -490005189;
      this.expectedVersion = version * -1206896251;
      if(this.secondaryStore != null) {
         int archiveId = this.key * -2055050155;
         FileStore store = this.secondaryStore;
         byte[] cached = null;
         LinkQueue queue = RequestWorker.requestQueue;
         synchronized(queue) {
            for(CacheEntry entry = (CacheEntry)RequestWorker.requestQueue.takeFirstAdvance(); entry != null; entry = (CacheEntry)RequestWorker.requestQueue.nextNode()) {
               if(archiveId == entry.key && store == entry.loader && 1295328921 * entry.id == 0) {
                  cached = entry.data;
                  break;
               }
            }
         }

         if(cached == null) {
            this.onDataReceived(store, archiveId, store.readRecord(archiveId), true);
         } else {
            this.onDataReceived(store, archiveId, cached, true);
         }
      } else {
         FileFetcher.request(this, 255, this.key * -2055050155, -82201613 * this.expectedCrc, (byte)0, true);
      }

   }

   /**
    * Each non-empty group weighs 100; a loaded or verified group counts in full, the group now
    * downloading counts its partial percent, and the rest count 0. E.g. two done and one at 40
    * gives 240 * 100 / 300 = 80. segmentLoaded is read for any group not yet in groupData, so
    * queueSegments must have run.
    */
   public final int getLoadPercent() {
      int total = 0;
      int loaded = 0;

      for(int group = 0; group < this.groupData.length; ++group) {
         if(this.fileSizes[group] > 0) {
            total += 100;
            int groupPercent;
            if(this.groupData[group] != null) {
               groupPercent = 100;
            } else if(this.segmentLoaded[group]) {
               groupPercent = 100;
            } else {
               // Group records are keyed as archive id << 16 plus group, e.g. archive 2, group 3
               // gives 131075.
               long recordKey = (long)((this.key * -2055050155 << 16) + group);
               int percent;
               if(PacketBuffer.hasher != null && recordKey == PacketBuffer.hasher.key) {
                  percent = 1 + Globals.downloadBuffer.offset * 139913075 / (-PacketBuffer.hasher.kind + Globals.downloadBuffer.data.length);
               } else {
                  percent = 0;
               }

               groupPercent = percent;
            }

            loaded += groupPercent;
         }
      }

      // With no non-empty group there is nothing to wait for, so the archive reports 100.
      if(total == 0) {
         return 100;
      } else {
         int result = loaded * 100 / total;
         return result;
      }
   }

   final void queueSegments() {
      this.segmentLoaded = new boolean[this.groupData.length];

      for(int group = 0; group < this.segmentLoaded.length; ++group) {
         this.segmentLoaded[group] = false;
      }

      // Without a primary store nothing can be read locally, so the archive is marked complete at
      // once.
      if(this.primaryStore == null) {
         this.complete = true;
      } else {
         this.progress = -1514324787;

         for(int group = 0; group < this.segmentLoaded.length; ++group) {
            if(this.fileSizes[group] > 0) {
               FileStore store = this.primaryStore;
               CacheEntry entry = new CacheEntry();
               entry.id = 95014313;
               entry.key = group;
               entry.loader = store;
               entry.definition = this;
               LinkQueue queue = RequestWorker.requestQueue;
               synchronized(queue) {
                  RequestWorker.requestQueue.addLast(entry);
               }

               Object lock = RequestWorker.lock;
               synchronized(lock) {
                  // start a worker when none is pending
                  if(1739579873 * RequestWorker.pendingCount == 0) {
                     NetworkWorker worker = Platform.taskManager;
                     RequestWorker requestWorker = new RequestWorker();
                     worker.enqueue(2, 5, requestWorker);
                  }

                  RequestWorker.pendingCount = 825228632;
               }

               // progress ends as the last group queued; onDataReceived sets complete when that
               // group's background answer arrives.
               this.progress = group * 1514324787;
            }
         }

         // No non-empty group was queued, so there is nothing to wait for.
         if(this.progress * 1115353083 == -1) {
            this.complete = true;
         }

      }
   }

   /**
    * Bytes from secondaryStore are the index; bytes from any other store belong to a group. For a
    * group, immediate marks a synchronous read whose bytes are kept in groupData, while a
    * background answer only updates flags.
    */
   public final void onDataReceived(FileStore store, int group, byte[] data, boolean immediate) {
      if(this.secondaryStore == store) {
         if(this.complete) {
            // The index must not arrive again once the archive is complete.
            throw new RuntimeException();
         }

         if(data == null) {
            FileFetcher.request(this, 255, this.key * -2055050155, -82201613 * this.expectedCrc, (byte)0, true);
            return;
         }

         // The CRC covers the raw compressed bytes, while the format and version are read from the
         // decompressed copy.
         crcCalculator.reset();
         crcCalculator.update(data, 0, data.length);
         int crc = (int)crcCalculator.getValue();
         PacketBuffer buffer = new PacketBuffer(ArchiveCompression.decompress(data));
         int format = buffer.readUnsignedByte();
         // Only index formats 5 and 6 are accepted; format 6 carries a version int, and format 5
         // leaves it 0.
         if(format != 5 && format != 6) {
            throw new RuntimeException(format + "," + this.key * -2055050155 + "," + group);
         }

         int version = 0;
         if(format >= 6) {
            version = buffer.readInt();
         }

         // CRC and version must both match before the index is loaded and group reads begin; on
         // any mismatch the index is requested again.
         if(-82201613 * this.expectedCrc == crc && version == -2003773619 * this.expectedVersion) {
            this.load(data);
            this.queueSegments();
            return;
         }

         FileFetcher.request(this, 255, this.key * -2055050155, -82201613 * this.expectedCrc, (byte)0, true);
         return;
      }

      // A background answer for the last queued group marks the archive complete, whether or not
      // its bytes verify.
      if(!immediate && 1115353083 * this.progress == group) {
         this.complete = true;
      }

      // A null record, or one of two bytes or fewer, cannot hold a version, so it goes to the
      // failure path below.
      if(data != null && data.length > 2) {
         crcCalculator.reset();
         crcCalculator.update(data, 0, data.length - 2);
         int crc = (int)crcCalculator.getValue();
         // the last two bytes hold the version
         int version = (255 & data[data.length - 1]) + ((255 & data[data.length - 2]) << 8);
         // E.g. trailing bytes 0x01 0x02 give version 258, which must equal fileKeys[group], while
         // the CRC must equal fileIds[group].
         if(this.fileIds[group] == crc && this.fileKeys[group] == version) {
            this.segmentLoaded[group] = true;
            if(immediate) {
               // A background read only sets the flag; the bytes are kept for an immediate read
               // alone.
               this.groupData[group] = WorldUtil.wrapBuffer(data, false);
            }

            return;
         }

         this.segmentLoaded[group] = false;
         // A failed group is requested again only when the request was built with requeue or the
         // read was immediate; otherwise it stays unloaded.
         if(this.requeue || immediate) {
            FileFetcher.request(this, this.key * -2055050155, group, this.fileIds[group], (byte)2, immediate);
         }

         return;
      }

      this.segmentLoaded[group] = false;
      if(this.requeue || immediate) {
         FileFetcher.request(this, this.key * -2055050155, group, this.fileIds[group], (byte)2, immediate);
      }

   }

   /**
    * Restores fixed starting values for the GameState counters and font archive, turns
    * SoundResampler off and resets Frame2.instanceCount.
    */
   public static void resetDefaults(int ignored) {
      GameState.sequence = -438370161;
      GameState.fontArchive = null;
      GameState.maxCount = 534518349;
      GameState.loadedCount = -387363359;
      GameState.cycleCount = 0;
      SoundResampler.enabled = false;
      Frame2.instanceCount = 46493510;
   }
}
