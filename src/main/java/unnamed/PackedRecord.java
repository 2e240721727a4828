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
  
  /**
   * Fields are read in a fixed stream order, so reordering these reads misaligns every later
   * field.
   */
  public PackedRecord(DataInputStream oon)
  throws IOException
  {
    payload=new PropertyMap();
    name=oon.readUTF();
    type=oon.readUTF();
    path=oon.readUTF();
    info=oon.readUTF();
    payload.readFrom(oon);
    // trailing byte and string are read and discarded
    oon.readByte();
    oon.readUTF();
  }
}
