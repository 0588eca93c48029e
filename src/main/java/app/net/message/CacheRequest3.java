/*
 * Defines a three-level protobuf-nano request: an optional header in field 1 and an optional
 * Options message in field 2. Options holds an optional Page plus two ints, count and offset, and
 * Page holds an int type, three strings and an int size. Each level sizes itself in
 * computeSerializedSize, writes in writeTo and reads in parseFields, which loops over tags until
 * the input ends and passes unmatched tags to the library skipper. A Page is built only when its
 * field appears inside Options, which is built only when field 2 appears at the top level. Zero
 * ints, empty strings and null messages are never written, so they read back as the cleared
 * defaults.
 */
package app.net.message;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class CacheRequest3 extends MessageNano {

   public app.net.common.Header2 entry;
   public CacheRequest3.Options info;

   public CacheRequest3() {
      this.clear();
   }

   public CacheRequest3 clear() {
      this.entry = null;
      this.info = null;
      this.cachedSize = -1;
      return this;
   }

   @Override
   protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      app.net.common.Header2 entry = this.entry;
      if (entry != null) {
         size += CodedOutputByteBufferNano.computeMessageSize(1, entry);
      }

      CacheRequest3.Options info = this.info;
      if (info != null) {
         size += CodedOutputByteBufferNano.computeMessageSize(2, info);
      }

      return size;
   }

   @Override
   public MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
      this.parseFields(input);
      return this;
   }

   @Override
   public void writeTo(CodedOutputByteBufferNano output) throws IOException {
      app.net.common.Header2 entry = this.entry;
      if (entry != null) {
         output.writeMessage(1, entry);
      }

      CacheRequest3.Options info = this.info;
      if (info != null) {
         output.writeMessage(2, info);
      }

      super.writeTo(output);
   }

   public CacheRequest3 parseFields(CodedInputByteBufferNano input) throws IOException {
      while(true) {
         int tag = input.readTag();
         if (tag == 0) {
            return this;
         }

         // Tags 10 and 18 select fields 1 and 2, both length-delimited. Anything else is skipped,
         // and a false result from parseUnknownField ends parsing early.
         if (tag != 10) {
            if (tag != 18) {
               if (!WireFormatNano.parseUnknownField(input, tag)) {
                  return this;
               }
            } else {
               if (this.info == null) {
                  this.info = new CacheRequest3.Options();
               }

               input.readMessage(this.info);
            }
         } else {
            // An existing entry or info object is reused, so a message field that appears twice is
            // merged rather than replaced.
            if (this.entry == null) {
               this.entry = new app.net.common.Header2();
            }

            input.readMessage(this.entry);
         }
      }
   }

   /**
    * Parses a complete byte array into a new instance; malformed input raises
    * InvalidProtocolBufferNanoException.
    */
   public static CacheRequest3 parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
      return MessageNano.mergeFrom(new CacheRequest3(), data);
   }

   public static final class Options extends MessageNano {

      public CacheRequest3.Options.Page item;
      public int count;
      public int offset;

      public Options() {
         this.clear();
      }

      public CacheRequest3.Options clear() {
         this.item = null;
         this.count = 0;
         this.offset = 0;
         this.cachedSize = -1;
         return this;
      }

      @Override
      protected int computeSerializedSize() {
         int size = super.computeSerializedSize();
         CacheRequest3.Options.Page item = this.item;
         if (item != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(1, item);
         }

         // The same local is reused for count and then offset. Each is added only when non-zero,
         // so offset 0 means field 3 is absent from the wire and reads back as 0.
         int value = this.count;
         if (value != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(2, value);
         }

         value = this.offset;
         if (value != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(3, value);
         }

         return size;
      }

      @Override
      public MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
         this.parseFields(input);
         return this;
      }

      @Override
      public void writeTo(CodedOutputByteBufferNano output) throws IOException {
         CacheRequest3.Options.Page item = this.item;
         if (item != null) {
            output.writeMessage(1, item);
         }

         int value = this.count;
         if (value != 0) {
            output.writeInt32(2, value);
         }

         value = this.offset;
         if (value != 0) {
            output.writeInt32(3, value);
         }

         super.writeTo(output);
      }

      public CacheRequest3.Options parseFields(CodedInputByteBufferNano input) throws IOException {
         while(true) {
            int tag = input.readTag();
            if (tag == 0) {
               return this;
            }

            // Tag 10 is field 1 (length-delimited); 16 and 24 are fields 2 and 3 as varints (2 <<
            // 3 and 3 << 3). A repeated count or offset keeps the last value read, while a
            // repeated item is merged into the existing Page.
            if (tag != 10) {
               if (tag != 16) {
                  if (tag != 24) {
                     if (!WireFormatNano.parseUnknownField(input, tag)) {
                        return this;
                     }
                  } else {
                     this.offset = input.readInt32();
                  }
               } else {
                  this.count = input.readInt32();
               }
            } else {
               if (this.item == null) {
                  this.item = new CacheRequest3.Options.Page();
               }

               input.readMessage(this.item);
            }
         }
      }

      /**
       * Fields 1 and 5 are varint ints and fields 2 to 4 are UTF-8 strings. clear sets the strings
       * to empty rather than null, so the equals checks in sizing and writing can run on a fresh
       * Page.
       */
      public static final class Page extends MessageNano {

         public int type;
         public String key;
         public String name;
         public String path;
         public int size;

         public Page() {
            this.clear();
         }

         public CacheRequest3.Options.Page clear() {
            this.type = 0;
            this.key = "";
            this.name = "";
            this.path = "";
            this.size = 0;
            this.cachedSize = -1;
            return this;
         }

         @Override
         protected int computeSerializedSize() {
            int total = super.computeSerializedSize();
            // Negative type or size values are encoded as sign-extended varints, so -1 costs 10
            // payload bytes plus a 1-byte tag, while 1 costs 2 bytes in all.
            int value = this.type;
            if (value != 0) {
               total += CodedOutputByteBufferNano.computeInt32Size(1, value);
            }

            // An empty string is omitted entirely. A non-empty key costs a tag byte, a length
            // varint and its UTF-8 bytes, so key "ab" adds 4 bytes.
            if (!this.key.equals("")) {
               total += CodedOutputByteBufferNano.computeStringSize(2, this.key);
            }

            if (!this.name.equals("")) {
               total += CodedOutputByteBufferNano.computeStringSize(3, this.name);
            }

            if (!this.path.equals("")) {
               total += CodedOutputByteBufferNano.computeStringSize(4, this.path);
            }

            value = this.size;
            if (value != 0) {
               total += CodedOutputByteBufferNano.computeInt32Size(5, value);
            }

            return total;
         }

         @Override
         public MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
            this.parseFields(input);
            return this;
         }

         @Override
         public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            // Fields are written in ascending number order, the same order computeSerializedSize
            // counts them, so the cached size matches what is emitted.
            int value = this.type;
            if (value != 0) {
               output.writeInt32(1, value);
            }

            if (!this.key.equals("")) {
               output.writeString(2, this.key);
            }

            if (!this.name.equals("")) {
               output.writeString(3, this.name);
            }

            if (!this.path.equals("")) {
               output.writeString(4, this.path);
            }

            value = this.size;
            if (value != 0) {
               output.writeInt32(5, value);
            }

            super.writeTo(output);
         }

         public CacheRequest3.Options.Page parseFields(CodedInputByteBufferNano input) throws IOException {
            while(true) {
               int tag = input.readTag();
               if (tag == 0) {
                  return this;
               }

               // Tags decode as field << 3 | wire type: 8 and 40 are fields 1 and 5 as varints,
               // while 18, 26 and 34 are fields 2 to 4 as length-delimited strings. A later
               // occurrence of any field overwrites the earlier value.
               if (tag != 8) {
                  if (tag != 18) {
                     if (tag != 26) {
                        if (tag != 34) {
                           if (tag != 40) {
                              if (!WireFormatNano.parseUnknownField(input, tag)) {
                                 return this;
                              }
                           } else {
                              this.size = input.readInt32();
                           }
                        } else {
                           this.path = input.readString();
                        }
                     } else {
                        this.name = input.readString();
                     }
                  } else {
                     this.key = input.readString();
                  }
               } else {
                  this.type = input.readInt32();
               }
            }
         }
      }
   }
}
