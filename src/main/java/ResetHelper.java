/**
 * Static input, buffer and formatting helpers that share the fields buffer, handler and rateTable,
 * which clearState and copyBytes can release. Every method catches RuntimeException and rethrows
 * it through wrapException with a tag naming the call and its arguments. When the exception is
 * already wrapped, wrapException appends to the same message, so one exception records each call
 * it passed through.
 */
final class ResetHelper {
   static final void snapshotInput(int i) {
      try {
         // Locking StringUtil.mouseListener makes the snapshot and the button reset one step for
         // the listener's own events.
         synchronized(StringUtil.mouseListener) {
            // Snapshot the current values, then reset the pressed button
            ClientState.savedHeldButton = ClientConstants.heldButton;
            ComponentRegistry.savedMouseX = LoginClient.mouseX;
            SpriteProducer.savedPressedButton = UiSkin.pressedButton;
            WrappedException.savedMouseY = Particle.mouseY;
            ArchiveStore.savedSyncCounter = KeyHolder.syncCounter;
            // The shared buffer is released unless the caller passes 15701.
            if(i != 15701) {
               buffer = null;
            }

            UiSkin.pressedButton = 0;
         }
      } catch (RuntimeException e) {
         throw wrapException(e, "pa.A(" + i + ')');
      }
   }

   static int loggedIn = 0;

   public static void clearState(int i) {
      try {
         // handler and buffer are always released; rateTable is released only when i is 0.
         handler = null;
         buffer = null;
         if(i != 0) {
            return;
         }

         rateTable = null;
      } catch (RuntimeException e) {
         throw wrapException(e, "pa.F(" + i + ')');
      }
   }

   static final int backgroundColor(int i) {
      int flag = loginapplet.controlFlag;

      try {
         // The divisor (i - 56) / 62 is zero for any i from -5 to 117, so those inputs throw an
         // ArithmeticException, which is then wrapped.
         int check = -36 % ((i - 56) / 62);
         int variant = ClientBase.mode;
         // ~variant == -3 holds only for mode 2. With controlFlag 0, mode 2 gives 2110364 and mode
         // 1 gives 9350059; every other case gives 8282943.
         if(~variant == -3 && flag == 0) {
            return 2110364;
         } else {
            if(1 != variant || flag != 0) {
               return 8282943;
            }

            return 9350059;
         }
      } catch (RuntimeException e) {
         throw wrapException(e, "pa.D(" + i + ')');
      }
   }

   static double[][] rateTable = new double[][]{new double[]{0.037D, 0.017D}, new double[]{0.044D, 0.018D}};
   static volatile boolean ready = true;
   static byte[] buffer = null;
   static Bitmap handler = null;

   static final byte[] copyBytes(byte[] source, int i) {
      try {
         // Any i other than -1 first calls clearState(-117), which releases handler and buffer but
         // keeps rateTable, because -117 is not 0.
         if(i != -1) {
            clearState(-117);
         }

         int len = source.length;
         byte[] result = new byte[len];
         ArrayCopier.copy(source, 0, result, 0, len);
         return result;
      } catch (RuntimeException e) {
         throw wrapException(e, "pa.C(" + (source != null?"{...}":"null") + ',' + i + ')');
      }
   }

   static final WrappedException wrapException(Throwable throwable, String context) {
      try {
         WrappedException result;
         if(throwable instanceof WrappedException) {
            result = (WrappedException)throwable;
            // With controlFlag 0 an existing WrappedException is returned with the context
            // appended; otherwise a new one is built around it.
            result.message = result.message + ' ' + context;
            if(loginapplet.controlFlag == 0) {
               return result;
            }
         }

         result = new WrappedException(throwable, context);
         return result;
      } catch (RuntimeException e) {
         throw e;
      }
   }

   static final String encodeBase64(boolean dummy, BitReader reader) {
      int flag = loginapplet.controlFlag;

      try {
         // The reader's write position is the number of bytes to encode, and the reset means
         // reading starts at data[0]. The reset also happens when dummy is true and null is
         // returned.
         int length = reader.position;
         reader.position = 0;
         if(dummy) {
            return null;
         } else {
            StringBuffer result = new StringBuffer();
            int dataLength = length;
            int remainder = length % 3;
            // Round up to whole 3-byte groups
            if(0 != remainder) {
               length += 3 - remainder;
            }

            int index = 0;

            // Loops while index < length. For example, 5 bytes round up to 6, giving passes at
            // index 0 and 3.
            while(~length < ~index) {
               result.append(Base64Alphabet.chars[63 & reader.data[index + reader.position] >> 1207776866]);
               group: {
                  // A full 3-byte group remains when index + 3 <= dataLength and yields four
                  // characters. With 5 bytes, index 0 qualifies but index 3 does not.
                  if(~dataLength <= ~(index - -3)) {
                     result.append(Base64Alphabet.chars[reader.data[index + reader.position] << -477681756 & 55
                           | 15 & reader.data[reader.position + 1 + index] >> -1248743964]);
                     result.append(Base64Alphabet.chars[(15 & reader.data[1 + (index + reader.position)]) << 1937828258
                           | reader.data[reader.position + (index + 2)] >> 182559910 & 3]);
                     result.append(Base64Alphabet.chars[63 & reader.data[reader.position + 2 + index]]);
                     if(flag == 0) {
                        break group;
                     }
                  }

                  // A final group of one byte gives two characters plus "==", and a final group of
                  // two bytes gives three characters plus "=". The 5-byte example therefore
                  // encodes to 8 characters.
                  if(1 == remainder) {
                     result.append(Base64Alphabet.chars[58 & reader.data[reader.position + index] << -255679580]);
                     result.append("==");
                     if(flag == 0) {
                        break group;
                     }
                  }

                  if(2 == remainder) {
                     result.append(Base64Alphabet.chars[(reader.data[reader.position + index] & 0x50000003) << 442637732
                           | (250 & reader.data[1 + (index + reader.position)]) >> -596735804]);
                     result.append(Base64Alphabet.chars[(reader.data[reader.position + 1 + index] & 0xc000000f) << -512996830]);
                     result.append("=");
                  }
               }

               index += 3;
               // A nonzero controlFlag stops the loop after the first group.
               if(flag != 0) {
                  break;
               }
            }

            return result.toString();
         }
      } catch (RuntimeException e) {
         throw wrapException(e, "pa.E(" + dummy + ',' + (reader != null?"{...}":"null") + ')');
      }
   }
}
