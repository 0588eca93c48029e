/*
 * A protobuf nano message with a header at field 1 and a Label at field 2; the Label holds a
 * string name and an int32 version. At each level, reset restores defaults. computeSerializedSize
 * and writeTo emit only non-default fields, in field order. readFrom consumes tags until end of
 * input and merges into nested objects already present.
 */
package app.net.message;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class CacheUpdate extends MessageNano {
   
   public Label body;
   public com.client.protocol.common.Header header;
   
   public CacheUpdate() {
      
      reset();
   }
   
   public CacheUpdate reset() {
      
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
   
   public CacheUpdate readFrom(final CodedInputByteBufferNano input) throws IOException {
      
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
               // break only leaves the switch; the enclosing while goes on to the next tag.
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
                  
                  // An existing Label is reused, so a second field-2 entry updates only the fields
                  // it contains and keeps the others.
                  body = new Label();
               }
               input.readMessage(body);
               break;
            }
         }
      }
   }
   
   // nested classes
   
   public static final class Label extends MessageNano {
      
      public String name;
      public int version;
      
      public Label() {
         
         reset();
      }
      
      public Label reset() {
         
         // name starts as the empty string, not null. The size and write methods call name.equals
         // with no null check, so name must be non-null when serializing.
         name = "";
         version = 0;
         cachedSize = -1;
         
         return this;
      }
      
      @Override
      protected int computeSerializedSize() {
         
         int size = super.computeSerializedSize();
         
         // An empty name is left out. Example: name "ab" with version 3 takes 1 tag + 1 length + 2
         // characters = 4 bytes, plus 2 for the version, 6 in total.
         if (!name.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(1, name);
         }
         if (version != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(2, version);
         }
         return size;
      }
      
      @Override
      public MessageNano mergeFrom(final CodedInputByteBufferNano input) throws IOException {
         
         return readFrom(input);
      }
      
      @Override
      public void writeTo(final CodedOutputByteBufferNano output) throws IOException {
         
         if (!name.equals("")) {
            output.writeString(1, name);
         }
         if (version != 0) {
            output.writeInt32(2, version);
         }
         super.writeTo(output);
      }
      
      public Label readFrom(final CodedInputByteBufferNano input) throws IOException {
         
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
               // Tag 10 is field 1 as a length-delimited string; a repeated name replaces the
               // earlier one rather than appending.
               case 10:
               {
                  name = input.readString();
                  break;
               }
               // Tag 16 is field 2 as a varint, (2 << 3) | 0.
               case 16:
               {
                  version = input.readInt32();
                  break;
               }
            }
         }
      }
   }
}
