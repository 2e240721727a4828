/*
 * Reads one record from a stream in a fixed order: four UTF strings, then a PropertyMap, then a
 * byte and a string that are read but not kept.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class PackedRecord
{
  public String name;
  public String type;
  public String path;
  public String info;
  public PropertyMap payload;
  
  public PackedRecord(DataInputStream in)
  throws IOException
  {
    payload=new PropertyMap();
    name=in.readUTF();
    type=in.readUTF();
    path=in.readUTF();
    info=in.readUTF();
    payload.readFrom(in);
    // trailing byte and string are read and discarded
    in.readByte();
    in.readUTF();
  }
}
