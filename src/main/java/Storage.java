/*
 * Reads bundled resources into caller-supplied arrays and keeps one record per record store:
 * readRecord copies the first record out, and writeRecord overwrites that record or creates it.
 * Failures come back as negative return codes instead of exceptions, and the record methods close
 * the store whether or not they succeed.
 */
import java.io.InputStream;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public class Storage extends Game {
   static final int BUFFER_SIZE = 4096;
   public String fileName = null;
   static byte[] buffer = new byte[BUFFER_SIZE];
   public int size;

   public Storage() {
      Game.storage = this;
   }

   public void setFileName(String name) {
      this.fileName = name;
   }

   // returns bytes read, -1 on error, -2 if the resource is larger than dest
   public int readResource(String name, byte[] dest) {
      Object anchor = new Object();
      byte[] probe = new byte[4];

      try {
         InputStream in = anchor.getClass().getResourceAsStream(name);
         if(in == null) {
            return -1;
         }

         int read = 0;
         int total = 0;

         try {
            int remaining;
            // A read may return fewer bytes than asked, so the loop repeats until dest is full or
            // the stream ends.
            for(remaining = dest.length - total; read != -1 && remaining != 0; remaining = dest.length - total) {
               read = in.read(dest, total, remaining);
               if(read != -1) {
                  total += read;
               }
            }

            // A full dest counts as overflow only if one more byte can still be read: a 100-byte
            // resource in a 100-byte array returns 100, and a 101-byte one returns -2.
            if(remaining == 0 && in.read(probe, 0, 1) != -1) {
               total = -2;
            }

            in.close();
            return total;
         } catch (Exception e) {
            return -1;
         }
      } catch (Exception e) {
         return -1;
      }
   }

   public int loadResource(String name, byte[] dest) {
      Object anchor = new Object();
      byte[] probe = new byte[4];

      try {
         InputStream in = anchor.getClass().getResourceAsStream(name);
         if(in == null) {
            return -1;
         }

         int read = 0;
         int total = 0;

         try {
            int remaining;
            for(remaining = dest.length - total; read != -1 && remaining != 0; remaining = dest.length - total) {
               // Uses the same fill loop and -2 overflow check as readResource.
               read = in.read(dest, total, remaining);
               if(read != -1) {
                  total += read;
               }
            }

            if(remaining == 0 && in.read(probe, 0, 1) != -1) {
               total = -2;
            }

            in.close();
            return total;
         } catch (Exception e) {
            return -1;
         }
      } catch (Exception e) {
         return -1;
      }
   }

   // returns bytes copied, -1 on error, -2 if the record does not fit
   public final int readRecord(String name, byte[] dest) {
      int count = 0;
      int capacity = dest.length;
      RecordStore store = null;

      try {
         // Passing false means a missing store is not created, so its exception lands in the catch
         // and gives -1.
         store = RecordStore.openRecordStore(name, false);
         RecordEnumeration records = store.enumerateRecords(null, null, false);
         // Only the first enumerated record is read, and an empty store returns 0.
         if(records.hasNextElement()) {
            byte[] record = records.nextRecord();
            int remaining = record.length;
            // A record longer than dest copies nothing and gives -2; one that fits is copied byte
            // by byte from index 0.
            if(remaining <= capacity) {
               while(remaining != 0) {
                  dest[count] = record[count];
                  ++count;
                  --remaining;
               }
            } else {
               count = -2;
            }
         }
      } catch (Exception e) {
         count = -1;
      }

      // The store is closed on success and on failure alike, and an error on close does not change
      // the result.
      if(store != null) {
         try {
            store.closeRecordStore();
         } catch (Exception ignored) {
            ;
         }
      }

      return count;
   }

   public final int writeRecord(String name, byte[] data, int length) {
      int result = 0;
      RecordStore store = null;

      try {
         // Passing true creates the store on the first write.
         store = RecordStore.openRecordStore(name, true);
         RecordEnumeration records = store.enumerateRecords(null, null, false);
         // Overwriting the existing record keeps the store at one record, so readRecord, which
         // takes the first record, sees this data; the method returns 0, or -1 on any failure.
         if(records.hasNextElement()) {
            store.setRecord(records.nextRecordId(), data, 0, length);
         } else {
            store.addRecord(data, 0, length);
         }
      } catch (Exception e) {
         result = -1;
      }

      if(store != null) {
         try {
            store.closeRecordStore();
         } catch (Exception ignored) {
            ;
         }
      }

      return result;
   }
}
