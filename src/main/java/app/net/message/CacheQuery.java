/*
 * A two-field protobuf nano message: field 1 is a header and field 2 is a Heartbeat with no fields
 * of its own. Null fields are skipped on output, and readFrom loops over tags until end of input,
 * skipping unknown ones.
 */
package app.net.message;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class CacheQuery extends MessageNano {
   
   public Heartbeat body;
   public com.client.protocol.common.Header header;
   
   public CacheQuery() {
      
      reset();
   }
   
   public CacheQuery reset() {
      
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
         // Even an empty Heartbeat costs two bytes here, one for tag 18 and one for the zero
         // length, so a non-null body is always visible to the reader.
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
   
   public CacheQuery readFrom(final CodedInputByteBufferNano input) throws IOException {
      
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
                  
                  // A body of length zero still creates a Heartbeat, so a parsed query tells a
                  // present empty body from a missing one by body being non-null.
                  body = new Heartbeat();
               }
               input.readMessage(body);
               break;
            }
         }
      }
   }
   
   // nested classes
   
   public static final class Heartbeat extends MessageNano {
      
      public Heartbeat() {
         
         reset();
      }
      
      public Heartbeat reset() {
         
         cachedSize = -1;
         
         return this;
      }
      
      @Override
      public MessageNano mergeFrom(final CodedInputByteBufferNano input) throws IOException {
         
         return readFrom(input);
      }
      
      /**
       * Heartbeat declares no fields, so every nonzero tag goes through parseUnknownField and is
       * discarded. Size and output are inherited from MessageNano.
       */
      public Heartbeat readFrom(final CodedInputByteBufferNano input) throws IOException {
         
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
            }
         }
      }
   }
}
