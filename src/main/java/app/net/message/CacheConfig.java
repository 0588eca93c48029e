/*
 * Serializes and parses a two-field message in protobuf nano wire format: field 1 holds a header
 * and field 2 an Options message with limit, policy, enabled flag, ttl, target and priority.
 * computeSerializedSize and writeTo both skip any field equal to its default and emit the rest in
 * field-number order. parseFrom passes the bytes to mergeFrom, which delegates to readFrom. Each
 * readFrom loops over tags until end of input and reuses any nested message already present.
 * Unknown fields are skipped and not kept.
 */
package app.net.message;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class CacheConfig extends MessageNano {
   
   public Options body;
   public app.net.common.Header2 header;
   
   public CacheConfig() {
      
      reset();
   }
   
   public CacheConfig reset() {
      
      header = null;
      body = null;
      // A cachedSize of -1 marks the serialized size as unknown, so the next size request
      // recomputes it from the fields instead of reusing a stale value.
      cachedSize = -1;
      
      return this;
   }
   
   @Override
   protected int computeSerializedSize() {
      
      int size = super.computeSerializedSize();
      
      // A null nested message is left out entirely. A non-null one costs its tag byte, a length
      // varint and its own size, even when all its fields are default.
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
   
   public CacheConfig readFrom(final CodedInputByteBufferNano input) throws IOException {
      
      while (true) {
         
         final int tag = input.readTag();
         switch (tag) {
            // readTag returns 0 at end of input, which ends the loop with whatever fields have
            // been read so far.
            case 0:
               return this;
            default:
            {
               // parseUnknownField skips an unrecognized field and returns false only for an
               // end-group tag, which stops parsing here. Skipped fields are not stored, so they
               // are lost if the message is written again.
               if (!WireFormatNano.parseUnknownField(input, tag)) {
                  return this;
               }
               break;
            }
            // Tag 10 is field 1 with the length-delimited wire type, (1 << 3) | 2; tag 18 is field
            // 2 the same way.
            case 10:
            {
               if (header == null) {
                  
                  // The header is allocated only when absent, so a second field-1 entry in the
                  // same input merges into the header read earlier instead of replacing it.
                  header = new app.net.common.Header2();
               }
               input.readMessage(header);
               break;
            }
            case 18:
            {
               if (body == null) {
                  
                  body = new Options();
               }
               input.readMessage(body);
               break;
            }
         }
      }
   }
   
   public static CacheConfig parseFrom(final byte[] input) throws InvalidProtocolBufferNanoException {
      
      // Parses the whole array into a fresh instance; malformed bytes are reported as
      // InvalidProtocolBufferNanoException.
      return MessageNano.mergeFrom(new CacheConfig(), input);
   }
   
   // nested classes
   
   public static final class Options extends MessageNano {
      
      public int limit;
      public app.net.common.Item policy;
      public boolean enabled;
      public int ttl;
      public app.net.social.Target target;
      public int priority;
      
      public Options() {
         
         reset();
      }
      
      public Options reset() {
         
         limit = 0;
         policy = null;
         enabled = false;
         ttl = 0;
         target = null;
         priority = 0;
         cachedSize = -1;
         
         return this;
      }
      
      @Override
      protected int computeSerializedSize() {
         
         int size = super.computeSerializedSize();
         
         // Zero and false are never written, so a reader cannot tell an explicit 0 from an absent
         // field; both parse back as the reset default.
         if (limit != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(1, limit);
         }
         if (policy != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(2, policy);
         }
         if (enabled != false) {
            size += CodedOutputByteBufferNano.computeBoolSize(3, enabled);
         }
         if (ttl != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(4, ttl);
         }
         if (target != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(5, target);
         }
         if (priority != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(6, priority);
         }
         return size;
      }
      
      @Override
      public MessageNano mergeFrom(final CodedInputByteBufferNano input) throws IOException {
         
         return readFrom(input);
      }
      
      @Override
      public void writeTo(final CodedOutputByteBufferNano output) throws IOException {
         
         if (limit != 0) {
            output.writeInt32(1, limit);
         }
         if (policy != null) {
            output.writeMessage(2, policy);
         }
         if (enabled != false) {
            output.writeBool(3, enabled);
         }
         if (ttl != 0) {
            output.writeInt32(4, ttl);
         }
         if (target != null) {
            output.writeMessage(5, target);
         }
         if (priority != 0) {
            output.writeInt32(6, priority);
         }
         super.writeTo(output);
      }
      
      public Options readFrom(final CodedInputByteBufferNano input) throws IOException {
         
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
               // Tag 8 is field 1 as a varint, (1 << 3) | 0. If a varint field repeats, the last
               // value read wins.
               case 8:
               {
                  limit = input.readInt32();
                  break;
               }
               case 18:
               {
                  if (policy == null) {
                     
                     policy = new app.net.common.Item();
                  }
                  input.readMessage(policy);
                  break;
               }
               // Tags 24, 32 and 48 are fields 3, 4 and 6 as varints; 42 is field 5
               // length-delimited, (5 << 3) | 2.
               case 24:
               {
                  enabled = input.readBool();
                  break;
               }
               case 32:
               {
                  ttl = input.readInt32();
                  break;
               }
               case 42:
               {
                  if (target == null) {
                     
                     target = new app.net.social.Target();
                  }
                  input.readMessage(target);
                  break;
               }
               case 48:
               {
                  priority = input.readInt32();
                  break;
               }
            }
         }
      }
   }
}
