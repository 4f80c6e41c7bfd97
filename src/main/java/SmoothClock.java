/** Answers the server's class checks (opcode 100), one queued check per call. */
public final class SmoothClock {

   /**
    * Takes the first queued check and writes its reply: the check's id, then for each item a status
    * byte, 0 with the int that was read or 1 when nothing could be read.
    */
   static void writeQueued(BitBuffer buffer) {
      // Checks are answered oldest first; with nothing queued the method writes nothing at all,
      // not even an id.
      ClassMetadata check = (ClassMetadata)Pools.pending.removeFirst();
      if(check == null) {
         return;
      }

      // The reply echoes the id that readRequest stored in hashCount and then holds exactly
      // keyCount status entries, in request order.
      buffer.putInt(check.hashCount);
      for(int item = 0; item < check.keyCount; ++item) {
         try {
            int value;
            // The field is read as a static int with a null receiver; a non-static or non-int
            // field throws and the catch answers it with status 1.
            if(check.fields != null && check.fields[item] != null) {
               value = check.fields[item].getInt(null);
            } else if(check.methods != null && check.methods[item] != null) {
               // For a method only its modifier bits are reported; the method is never invoked.
               value = check.methods[item].getModifiers();
            } else {
               buffer.put(1);
               continue;
            }

            // The status byte is written only once the value has been obtained, so a failing item
            // never leaves a half-written entry.
            buffer.put(0);
            buffer.putInt(value);
         } catch (Exception ex) {
            buffer.put(1);
         }
      }
   }

   /**
    * Queues a class check that the server sent (opcode 124): an int id and a u8 item count, then
    * per item a u8 type (0 reads a static int field, 1 the modifiers of a method), the class name,
    * the member name and, for a method, a u8 parameter count and the parameter class names. A
    * member that cannot be found is left empty and answered with status 1.
    */
   static void readRequest(BitBuffer buffer) {
      ClassMetadata check = new ClassMetadata();
      check.hashCount = buffer.readInt();
      check.keyCount = buffer.readUnsignedByte();
      check.keys = new int[check.keyCount];
      check.fields = new java.lang.reflect.Field[check.keyCount];
      check.methods = new java.lang.reflect.Method[check.keyCount];
      for(int item = 0; item < check.keyCount; ++item) {
         check.keys[item] = buffer.readUnsignedByte();
         String className = buffer.readString();
         String memberName = buffer.readString();
         // Only type 1 carries a parameter count, so any other type byte reads no count and the
         // stream stays aligned.
         String[] parameterNames = new String[check.keys[item] == 1 ? buffer.readUnsignedByte() : 0];
         for(int parameter = 0; parameter < parameterNames.length; ++parameter) {
            parameterNames[parameter] = buffer.readString();
         }

         // Every string of the item is read before this lookup, so a failing lookup cannot leave
         // the buffer in the middle of an item; any unknown class, member or parameter type leaves
         // the slot null.
         try {
            Class<?> type = Class.forName(className);
            if(check.keys[item] == 0) {
               check.fields[item] = type.getDeclaredField(memberName);
               // setAccessible lets writeQueued read private fields later.
               check.fields[item].setAccessible(true);
            } else if(check.keys[item] == 1) {
               Class<?>[] parameters = new Class<?>[parameterNames.length];
               for(int parameter = 0; parameter < parameters.length; ++parameter) {
                  parameters[parameter] = Class.forName(parameterNames[parameter]);
               }
               check.methods[item] = type.getDeclaredMethod(memberName, parameters);
            }
         } catch(Exception ex) {
            ;
         }
      }

      // Queued rather than answered here; each writeQueued call answers one check.
      Pools.pending.addLast(check);
   }
}
