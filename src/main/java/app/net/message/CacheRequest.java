/*
 * Wraps a header at field 1 and a KeyList at field 2. KeyList carries a repeated string field of
 * keys and a separate int32 count. Writing skips null keys and default values. readFrom appends
 * each run of consecutive key elements to the existing array, so merging into a populated instance
 * extends the key list rather than replacing it. count is written and read on its own and is never
 * compared with the number of keys.
 */
package app.net.message;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class CacheRequest extends MessageNano {
   
   public KeyList body;
   public com.client.protocol.common.Header header;
   
   public CacheRequest() {
      
      reset();
   }
   
   public CacheRequest reset() {
      
      header = null;
      body = null;
      cachedSize = -1;
      
      return this;
   }
   
   @Override
   protected int computeSerializedSize() {
      
      int size = super.computeSerializedSize();
      
      if (header != null) {
         size += CodedOutputByteBufferNano.computeMessageSize(1, header);
      }
      if (body != null) {
         size += CodedOutputByteBufferNano.computeMessageSize(2, body);
      }
      return size;
   }
   
   @Override
   public MessageNano mergeFrom(final CodedInputByteBufferNano input) throws IOException {
      
      return readFrom(input);
   }
   
   @Override
   public void writeTo(final CodedOutputByteBufferNano output) throws IOException {
      
      if (header != null) {
         output.writeMessage(1, header);
      }
      if (body != null) {
         output.writeMessage(2, body);
      }
      super.writeTo(output);
   }
   
   public CacheRequest readFrom(final CodedInputByteBufferNano input) throws IOException {
      
      while (true) {
         
         final int tag = input.readTag();
         switch (tag) {
            case 0:
               return this;
            default:
            {
               if (!WireFormatNano.parseUnknownField(input, tag)) {
                  return this;
               }
               break;
            }
            case 10:
            {
               if (header == null) {
                  
                  header = new com.client.protocol.common.Header();
               }
               input.readMessage(header);
               break;
            }
            case 18:
            {
               if (body == null) {
                  
                  body = new KeyList();
               }
               input.readMessage(body);
               break;
            }
         }
      }
   }
   
   // nested classes
   
   public static final class KeyList extends MessageNano {
      
      public String[] keys;
      public int count;
      
      public KeyList() {
         
         reset();
      }
      
      public KeyList reset() {
         
         // keys starts as an empty array, not null. The writers also accept null, and readFrom
         // treats a null array as length 0.
         keys = WireFormatNano.EMPTY_STRING_ARRAY;
         count = 0;
         cachedSize = -1;
         
         return this;
      }
      
      @Override
      protected int computeSerializedSize() {
         
         int size = super.computeSerializedSize();
         
         if (keys != null && keys.length > 0) {
            
            // This local count shadows the field of the same name and tallies non-null keys for
            // their tag bytes. The later check on count refers to the field.
            int count = 0;
            int data = 0;
            
            for (int i = 0; i < keys.length; ++i) {
               
               final String key = keys[i];
               if (key != null) {
                  
                  ++count;
                  data += CodedOutputByteBufferNano.computeStringSizeNoTag(key);
               }
            }
            size += data;
            // Each key's tag 10 fits in one byte. Example: keys {"ab", null, "c"} gives count 2
            // and data (1+2)+(1+1) = 5 for length prefixes and text, so 7 bytes in total.
            size += 1 * count;
         }
         if (count != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(2, count);
         }
         return size;
      }
      
      @Override
      public MessageNano mergeFrom(final CodedInputByteBufferNano input) throws IOException {
         
         return readFrom(input);
      }
      
      @Override
      public void writeTo(final CodedOutputByteBufferNano output) throws IOException {
         
         if (keys != null && keys.length > 0) {
            
            for (int i = 0; i < keys.length; ++i) {
               
               final String key = keys[i];
               // Null entries are skipped, matching the size pass, so they are dropped when the
               // list is written and read back.
               if (key != null) {
                  
                  output.writeString(1, key);
               }
            }
         }
         if (count != 0) {
            output.writeInt32(2, count);
         }
         super.writeTo(output);
      }
      
      public KeyList readFrom(final CodedInputByteBufferNano input) throws IOException {
         
         while (true) {
            
            final int tag = input.readTag();
            switch (tag) {
               case 0:
                  return this;
               default:
               {
                  if (!WireFormatNano.parseUnknownField(input, tag)) {
                     return this;
                  }
                  break;
               }
               case 10:
               {
                  // getRepeatedFieldArrayLength counts this element plus any directly following
                  // elements with tag 10, then rewinds the input, so the whole run is sized before
                  // any string is read.
                  final int length = WireFormatNano.getRepeatedFieldArrayLength(input, 10);
                  String[] data = this.keys;
                  final int oldLength = (data == null) ? 0 : data.length;
                  final String[] newKeys = new String[oldLength + length];
                  if (oldLength != 0) {
                     
                     System.arraycopy(data, 0, newKeys, 0, oldLength);
                  }
                  data = newKeys;
                  // Every element but the last is followed by its own tag, which the loop
                  // consumes. The last string is read after the loop, leaving the next tag for
                  // readTag at the top of the outer loop. Example: one existing key and a run of
                  // three gives an array of 4; indices 1 and 2 are read here and index 3 below.
                  for (int i = oldLength; i < data.length - 1; ++i) {
                     
                     data[i] = input.readString();
                     // consume the tag of the next element
                     input.readTag();
                  }
                  data[data.length - 1] = input.readString();
                  this.keys = data;
                  break;
               }
               case 16:
               {
                  count = input.readInt32();
                  break;
               }
            }
         }
      }
   }
}
