/*
 * Exchanges grid control events between servers as UDP text packets of the form "opcode" or
 * "opcode,message". init opens either a multicast socket joined to a group or a unicast socket
 * bound to a local address, then starts a listener thread that parses each packet and dispatches
 * it by opcode to protected hook methods, all of which do nothing here. Check requests go to the
 * cluster address, and a non-null hook result is sent back to the sender under the matching change
 * opcode. Broadcasts go to the multicast group when one is set, else to every entry in vmcl. The
 * socket, defaultPort and vmcl are shared by senders and the listener, so init must succeed before
 * any send.
 */
package com.adventnet.wms.servercommon.grid;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.logging.Logger;

public class GridEvent
{
	protected static final Logger logger=Logger.getLogger(GridEvent.class.getName());

    /**
     * One socket both sends and receives; it is null until init runs.
     */
    private DatagramSocket dsoc = null;
    /**
     * These opcodes travel as the decimal text before the first comma, so sender and receiver must
     * use the same values.
     */
    private static final int RCV_CHECK = 0;
    private static final int RCV_CHANGE = 1;
	private static final int SERVER_UP=2;
	private static final int SERVER_FAILURE=3;
	private static final int GRID_SUSPEND=4;
	private static final int GRID_RESUME=5;
    private static final int MP_DOWN=6;
    private static final int CLIENTCONF_CHECK=7;
    private static final int CLIENTCONF_CHANGE=8;

	/**
	 * Null means broadcasts fall back to virtualMulticast.
	 */
	private InetAddress multicastAddress = null;
	private InetAddress clusterAddress = null;
	private int defaultPort;
    /**
     * Maps a host key, whose text before any colon is resolved, to a port number kept as a string.
     */
    private Hashtable vmcl = new Hashtable();

	public final boolean init(String clusterip, String unicastip, 
                              String multicastip, int port)
	{
		try
		{
			this.defaultPort=port;
			clusterAddress = InetAddress.getByName((clusterip.split(":"))[0]);
            if(multicastip != null)
            {
                multicastAddress = InetAddress.getByName(multicastip);
                // Binds the port on all interfaces and joins the group, so this socket receives
                // group packets as well as direct ones.
                dsoc = new MulticastSocket(port);
                ((MulticastSocket)dsoc).joinGroup(multicastAddress);
            }
            else
            {
                dsoc = new DatagramSocket(port,InetAddress.getByName(unicastip));
            }

			// Each successful init starts another listener thread on the current socket.
			new PacketListener().start();
			return true;
		}
		catch(Exception e)
		{
			// Any failure, such as an unresolvable host or a port in use, is printed and reported
			// as false.
			e.printStackTrace();
        }
		return false;
    }
    
    /**
     * Affects only later group and cluster sends; the bound socket is not rebound.
     */
    public void setDefaultPort(int port)
    {
        this.defaultPort = port;
    }

    public void updateVmcl(String wnet, String mcp)
    {
        // A repeated key replaces its earlier port.
        vmcl.put(wnet,mcp);
    }
    
    private void virtualMulticast(byte[] data)
    {
        System.out.println("GS --> sending broadcast to "+vmcl+" data="+(new String(data)));
        Enumeration e = vmcl.keys();
        while(e.hasMoreElements())
        {
            // The per-entry try means a bad host or non-numeric port skips only that entry.
            try
            {
                String wnet = (String)e.nextElement();
                String mcp = (String)vmcl.get(wnet);
                InetAddress address = InetAddress.getByName((wnet.split(":"))[0]);
                int port = Integer.parseInt(mcp);
                DatagramPacket packet = new DatagramPacket(data, data.length, address, port);
                dsoc.send(packet);
            }
            catch(Exception exp)
            {
                exp.printStackTrace();
            }
        }
    }

	private void sendMulticast(int opcode, String msg)
	{
		try
		{
            // SERVER_UP with "w1,gs" encodes as "2,w1,gs"; a null or empty msg sends the opcode
            // alone.
            String strMsg = ""+opcode;
            if(msg != null && msg.length() > 0)
            {
                strMsg += ","+msg;
            }
            byte data[] = strMsg.getBytes();
            if(multicastAddress != null)
            {
                DatagramPacket packet = new DatagramPacket(data, data.length,multicastAddress,defaultPort);
                dsoc.send(packet);
            }
            else
            {
                virtualMulticast(data);
            }
		}
		catch(Exception e)
		{
			// Send errors are printed and swallowed, so callers get no failure signal.
			e.printStackTrace();
		}
	}
	
	private void sendUnicast(int opcode, String msg, InetAddress address, int port)
	{
		try
		{
            String strMsg = ""+opcode;
            if(msg != null && msg.length() > 0)
            {
                strMsg += ","+msg;
            }
            byte data[] = strMsg.getBytes();
            DatagramPacket packet = new DatagramPacket(data, data.length,address,port);
            dsoc.send(packet);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	class PacketListener extends Thread
	{
		public PacketListener()
		{
			super("UDP-PacketListener");
		}

		public void run()
		{
			// Loops forever; each receive or handling error is printed and the next packet is
			// awaited.
			while(true)
			{
				try
				{
					// A datagram longer than 512 bytes is cut to the buffer size.
					byte data[]=new byte[512];
					DatagramPacket packet = new DatagramPacket(data,data.length);
					dsoc.receive(packet);

                    String event = new String(packet.getData(),0,packet.getLength());
					// Hooks run on this one thread, one packet at a time, so a slow hook delays
					// later packets.
					handleEvent(event,packet.getAddress(),packet.getPort());
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}

    private void handleEvent(String event,InetAddress fromIP,int fromPort)
    {
        try
        {
            System.out.println("received event from "+fromIP+":"+fromPort+" data="+event);
            int opcode=-1;
            String msg="";
            // Splits at the first comma only: "1" gives opcode 1 with msg "", "3,w1" gives 3 and
            // "w1", "2," gives 2 and "".
            int pos=event.indexOf(",");
            if(pos==-1)
            {
                // Non-numeric text throws here, and the catch below drops the packet.
                opcode=Integer.parseInt(event);

            }
            else
            {
                opcode=Integer.parseInt(event.substring(0,pos));
                if(pos+1<event.length())
                    msg=event.substring(pos+1);
            }

            switch(opcode)
            {
                case RCV_CHECK:
                    // The reply goes to the sender's address and port, which is its bound socket,
                    // so its listener receives the change event.
                    String rmsg=handleRCVCheck(msg);
                    if(rmsg!=null)
                        sendUnicast(RCV_CHANGE,rmsg,fromIP,fromPort);
                    break;

                case CLIENTCONF_CHECK:
                   String cconf = handleClientConfCheck(msg);
                   if ( cconf != null)
                      sendUnicast(CLIENTCONF_CHANGE,cconf,fromIP,fromPort);
                   break;

                case RCV_CHANGE:
                    handleRCVChange(msg);
                    break;

                case CLIENTCONF_CHANGE:
                    handleClientConfChange(msg);
                    break;

                case SERVER_UP:
                    // msg needs at least two comma parts: "w1,gs" gives ("w1","gs"); without a
                    // comma s[1] throws and the event is dropped.
                    String[] s=msg.split(",");
                    handleServerUp(s[0],s[1]);
                    break;
                case SERVER_FAILURE:
                    handleServerFailure(msg);
                    break;
                case GRID_SUSPEND:
                    handleGridSuspend(msg);
                    break;
                case GRID_RESUME:
                    handleGridResume(msg);
                    break;     
                case MP_DOWN:
                    handleMPDown(msg);
                    break;               
                // Unknown opcodes are ignored.
                default:
                    break;
           }
		 }
		 catch(Exception e)
		 {
		 	e.printStackTrace();
		 }
	}

    //event hooks for subclasses to override
	protected String handleRCVCheck(String rcv)
    {
       // A null result means no reply is sent.
       return null;
    }

   protected String handleClientConfCheck(String props)
    {
       return null;
    }

    protected void handleServerFailure(String wnet)
    {
    }

    protected void handleRCVChange(String rcv)
    {
    }

    protected void handleClientConfChange(String rcv)
    {
    }

	protected void handleServerUp(String wnet,String serverType)
    {
    }
	
    protected void handleGridSuspend(String msg)
    {
    }

    protected void handleGridResume(String msg)
    {
    }

    protected void handleMPDown(String msg)
    {
    }

	public void doRCVCheck(String rcv)
    {
        // The answer does not come back as a return value; it arrives later as RCV_CHANGE through
        // handleRCVChange on the listener thread.
        sendUnicast(RCV_CHECK,rcv,clusterAddress,defaultPort);
    }

    public void doClientPropsCheck(String clientconf)
    {
        sendUnicast(CLIENTCONF_CHECK,clientconf,clusterAddress,defaultPort);
    }

    public void notifyServerFailure(String wnet)
    {
        sendUnicast(SERVER_FAILURE,wnet,clusterAddress,defaultPort);
    }
	
	public void broadcastServerUp(String wnet,String serverType)
    {
        // wnet must not contain a comma, since receivers take the first two comma parts as wnet
        // and type.
        sendMulticast(SERVER_UP,wnet+","+serverType);
    }

    public void broadcastMPDown(String wnet)
    {
        sendMulticast(MP_DOWN,wnet);
    }

    public void broadcastRCVChange(String rcv)
    {
        sendMulticast(RCV_CHANGE,rcv);
    }
	
	 public void broadcastGridSuspend()
    {
        sendMulticast(GRID_SUSPEND,"Grid Upgrade going on..");
    }

    public void broadcastGridResume()
    {
        sendMulticast(GRID_RESUME,"Grid Upgrade completed..");
    }

}
