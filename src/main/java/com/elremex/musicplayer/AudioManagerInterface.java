/*
 * Defines a Binder interface for controlling volume, a multi-band equalizer, bass boost, a
 * virtualizer and a preset id, and carries each call across process boundaries. A client turns an
 * IBinder into an AudioManagerInterface with AudioManagerStub.asInterface, and a service
 * subclasses AudioManagerStub and implements the methods. When the service runs in another
 * process, AudioManagerProxy writes the interface token and the arguments into a request parcel,
 * calls transact with the method's code and reads the reply. On the service side, onTransact
 * checks the token, reads the same arguments in the same order, runs the method and writes the
 * result. The descriptor string must be identical everywhere it appears, on both sides.
 */
package com.elremex.musicplayer;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder contract for the equalizer service. Each method has a fixed transaction code, 1 for
 * getMaxVolume through 23 for getPresetId, in declaration order. The stub and proxy must agree on
 * these numbers and on the order and type of every value, because a parcel carries no field names.
 */
public interface AudioManagerInterface extends IInterface
{
	/**
	 * Every method declares RemoteException because a call through the proxy can fail if the
	 * transaction fails or the service's process dies.
	 */
	public int getMaxVolume() throws RemoteException;
	public int getVolume() throws RemoteException;
	public void setVolume( int volume ) throws RemoteException;
	public int getMinBandLevel() throws RemoteException;
	public int getMaxBandLevel() throws RemoteException;
	public int getNumberOfBands() throws RemoteException;
	public int getCenterFreq( int band ) throws RemoteException;
	public boolean isEqualizerEnabled() throws RemoteException;
	public void setEqualizerEnabled( boolean enabled ) throws RemoteException;
	public int getBandLevel( int band ) throws RemoteException;
	public void setBandLevel( int band, int level ) throws RemoteException;
	public boolean isBassBoostEnabled() throws RemoteException;
	public void setBassBoostEnabled( boolean enabled ) throws RemoteException;
	public int getBassBoostStrength() throws RemoteException;
	public void setBassBoostStrength( int strength ) throws RemoteException;
	public boolean isVirtualizerEnabled() throws RemoteException;
	public void setVirtualizerEnabled( boolean enabled ) throws RemoteException;
	public int getVirtualizerStrength() throws RemoteException;
	public void setVirtualizerStrength( int strength ) throws RemoteException;
	public boolean isRunning() throws RemoteException;
	public boolean isMusicActive() throws RemoteException;
	public void setPresetId( long presetId ) throws RemoteException;
	public long getPresetId() throws RemoteException;
	
	/**
	 * Base class for the service side: a subclass supplies the method bodies, and this class turns
	 * incoming transactions into calls on them. Because it is a Binder, an instance can be handed
	 * to other processes as an IBinder.
	 */
	public static abstract class AudioManagerStub extends Binder implements AudioManagerInterface 
	{

		public AudioManagerStub() 
		{
			// Registers this object under its descriptor, so that queryLocalInterface on this same
			// binder returns it and asInterface can skip parceling for callers in the same
			// process.
			this.attachInterface( this, "com.elremex.musicplayer.IAudioManager" );
		}
		
		/**
		 * Returns null for a null binder, the object itself when the binder lives in this process,
		 * and otherwise a proxy that marshals every call. For example, a service bound in the same
		 * process yields the stub directly, so each call is a plain method call and nothing is
		 * parceled.
		 */
		public static AudioManagerInterface asInterface( IBinder binder )
		{
			if( binder == null ) return null;
			IInterface service = binder.queryLocalInterface( "com.elremex.musicplayer.IAudioManager" );
			// A local object that is registered under the descriptor but does not implement this
			// interface falls through to the proxy path.
			if( service != null && service instanceof AudioManagerInterface )
				return (AudioManagerInterface) service;
				
			// A new proxy is created on each call. It holds only the binder reference, so two
			// proxies for the same binder behave identically.
			return new AudioManagerProxy( binder );
		}
		
		/**
		 * The stub is its own binder, whereas the proxy returns the remote binder it wraps.
		 */
		public IBinder asBinder() 
		{
			return this;
		}

		/**
		 * Dispatches by transaction code, and every case follows one pattern. It checks the token,
		 * reads arguments in the order the proxy wrote them, calls the method, writes the
		 * no-exception header and then writes any result. Returning true tells Binder that the
		 * code was handled.
		 */
		public boolean onTransact( int code, Parcel data, Parcel reply, int flags )
		throws RemoteException 
		{
			switch( code )
			{
				// Answers the framework's descriptor query with the descriptor string and does not
				// check a token.
				case INTERFACE_TRANSACTION:
					reply.writeString( "com.elremex.musicplayer.IAudioManager" );
					return true;
					
				case 1:
					// Rejects the call when the request does not begin with this descriptor's
					// token, so a parcel meant for another interface is never read as arguments
					// here.
					data.enforceInterface( "com.elremex.musicplayer.IAudioManager" );
					int maxVolume = getMaxVolume();
					// The no-exception header must come before the result, because the proxy calls
					// readException before readInt and would otherwise misread the value.
					reply.writeNoException();
					reply.writeInt( maxVolume );
					return true;
					
				case 2:
					data.enforceInterface( "com.elremex.musicplayer.IAudioManager" );
					int volume = getVolume();
					reply.writeNoException();
					reply.writeInt( volume );
					return true;
					
				case 3:
					data.enforceInterface( "com.elremex.musicplayer.IAudioManager" );
					// The argument is passed straight from the request to the method with no range
					// check here, so any validation belongs in the implementation.
					setVolume( data.readInt() );
					reply.writeNoException();
					// Setters write only the header, and the proxy reads nothing after
					// readException.
					return true;
					
				case 4:
					data.enforceInterface( "com.elremex.musicplayer.IAudioManager" );
					int minLevel = getMinBandLevel();
					reply.writeNoException();
					reply.writeInt( minLevel );
					return true;
					
				case 5:
					data.enforceInterface( "com.elremex.musicplayer.IAudioManager" );
					int maxLevel = getMaxBandLevel();
					reply.writeNoException();
					reply.writeInt( maxLevel );
					return true;
					
				case 6:
					data.enforceInterface( "com.elremex.musicplayer.IAudioManager" );
					int bands = getNumberOfBands();
					reply.writeNoException();
					reply.writeInt( bands );
					return true;
					
				case 7:
					data.enforceInterface( "com.elremex.musicplayer.IAudioManager" );
					// The band index is read before the call and forwarded unchanged.
					int centerFreq = getCenterFreq( data.readInt() );
					reply.writeNoException();
					reply.writeInt( centerFreq );
					return true;
					
				case 8:
					data.enforceInterface( "com.elremex.musicplayer.IAudioManager" );
					boolean equalizerEnabled = isEqualizerEnabled();
					reply.writeNoException();
					// Booleans travel as an int, 1 for true and 0 for false, and the proxy treats
					// any nonzero value as true.
					reply.writeInt( equalizerEnabled ? 1 : 0 );
					return true;
					
				case 9:
					data.enforceInterface( "com.elremex.musicplayer.IAudioManager" );
					// Applies the same rule on input, so any nonzero int enables the equalizer.
					setEqualizerEnabled( data.readInt() != 0 );
					reply.writeNoException();
					return true;
					
				case 10:
					data.enforceInterface( "com.elremex.musicplayer.IAudioManager" );
					int level = getBandLevel( data.readInt() );
					reply.writeNoException();
					reply.writeInt( level );
					return true;
					
				case 11:
					data.enforceInterface( "com.elremex.musicplayer.IAudioManager" );
					// Java evaluates arguments left to right, so the first readInt gives the band
					// and the second gives the level, matching the order in which the proxy writes
					// them. Swapping the writes in setBandLevel would set the wrong band without
					// any error.
					setBandLevel(  data.readInt(), data.readInt() );
					reply.writeNoException();
					return true;
					
				case 12:
					data.enforceInterface( "com.elremex.musicplayer.IAudioManager" );
					boolean bassBoostEnabled = isBassBoostEnabled();
					reply.writeNoException();
					reply.writeInt( bassBoostEnabled ? 1 : 0 );
					return true;
					
				case 13:
					data.enforceInterface( "com.elremex.musicplayer.IAudioManager" );
					setBassBoostEnabled( data.readInt() != 0);
					reply.writeNoException();
					return true;
					
				case 14:
					data.enforceInterface( "com.elremex.musicplayer.IAudioManager" );
					int bassBoostStrength = getBassBoostStrength();
					reply.writeNoException();
					reply.writeInt( bassBoostStrength );
					return true;
					
				case 15:
					data.enforceInterface( "com.elremex.musicplayer.IAudioManager" );
					setBassBoostStrength( data.readInt() );
					reply.writeNoException();
					return true;
					
				case 16:
					data.enforceInterface( "com.elremex.musicplayer.IAudioManager" );
					boolean virtualizerEnabled = isVirtualizerEnabled();
					reply.writeNoException();
					reply.writeInt( virtualizerEnabled ? 1 : 0 );
					return true;
					
				case 17:
					data.enforceInterface( "com.elremex.musicplayer.IAudioManager" );
					setVirtualizerEnabled( data.readInt() != 0 );
					reply.writeNoException();
					return true;
					
				case 18:
					data.enforceInterface( "com.elremex.musicplayer.IAudioManager" );
					int virtualizerStrength = getVirtualizerStrength();
					reply.writeNoException();
					reply.writeInt( virtualizerStrength );
					return true;
					
				case 19:
					data.enforceInterface( "com.elremex.musicplayer.IAudioManager" );
					setVirtualizerStrength( data.readInt() );
					reply.writeNoException();
					return true;
					
				case 20:
					data.enforceInterface( "com.elremex.musicplayer.IAudioManager" );
					boolean running = isRunning();
					reply.writeNoException();
					reply.writeInt( running ? 1 : 0 );
					return true;
					
				case 21:
					data.enforceInterface( "com.elremex.musicplayer.IAudioManager" );
					boolean musicActive = isMusicActive();
					reply.writeNoException();
					reply.writeInt( musicActive ? 1 : 0 );
					return true;
					
				case 22:
					data.enforceInterface( "com.elremex.musicplayer.IAudioManager" );
					// The preset id is a 64-bit long on the wire. Both sides must keep using writeLong
					// and readLong.
					setPresetId(  data.readLong() );
					reply.writeNoException();
					return true;
					
				case 23:
					data.enforceInterface( "com.elremex.musicplayer.IAudioManager" );
					long presetId = getPresetId();
					reply.writeNoException();
					// This is the only reply that carries a long; every other getter replies with
					// an int.
					reply.writeLong( presetId );
					return true;
					
				default:
					// Any code not listed above, apart from the descriptor query, goes to Binder's
					// own handling.
					return super.onTransact( code, data, reply, flags );
			}
		}

		/**
		 * Client-side implementation used when the service is in another process. Each method
		 * packs its arguments into a parcel, sends it with the method's code and unpacks the
		 * reply.
		 */
		private static class AudioManagerProxy implements AudioManagerInterface 
		{
			/**
			 * Binder of the service, set once in the constructor. Every method sends its
			 * transaction through this reference.
			 */
			private IBinder remote;

			AudioManagerProxy( IBinder remote )
			{
				this.remote = remote;
			}
			
			/**
			 * Returns the wrapped remote binder rather than the proxy, so passing it on gives the
			 * receiver the service itself.
			 */
			public IBinder asBinder() 
			{
				return remote;
			}

			@Override
			public int getMaxVolume() throws RemoteException 
			{
				// Despite the names, dataIn is the outgoing request and dataOut receives the
				// reply. Both come from the Parcel pool and go back to it in the finally block.
				Parcel dataIn = Parcel.obtain();
				Parcel dataOut = Parcel.obtain();
				try
				{
				
					// The token must be written first, because the stub's enforceInterface reads
					// it before any argument.
					dataIn.writeInterfaceToken( "com.elremex.musicplayer.IAudioManager" );
					// Flags 0 make a blocking call that waits for the reply, so the result can be
					// read as soon as transact returns.
					remote.transact( 1, dataIn, dataOut, 0 );
					// Consumes the header the stub writes with writeNoException, and rethrows any
					// exception the service reported instead of reading it as a result.
					dataOut.readException();
					
					return dataOut.readInt();
				}
				finally
				{
					// Recycling in finally returns both parcels to the pool even when transact or
					// readException throws.
					dataOut.recycle();
					dataIn.recycle();
				}
			}

			@Override
			public int getVolume() throws RemoteException 
			{
				Parcel dataIn = Parcel.obtain();
				Parcel dataOut = Parcel.obtain();
				try
				{
				
					dataIn.writeInterfaceToken( "com.elremex.musicplayer.IAudioManager" );
					remote.transact( 2, dataIn, dataOut, 0 );
					dataOut.readException();
					
					return dataOut.readInt();
				}
				finally
				{
					dataOut.recycle();
					dataIn.recycle();
				}
			}

			@Override
			public void setVolume( int volume ) throws RemoteException 
			{
				Parcel dataIn = Parcel.obtain();
				Parcel dataOut = Parcel.obtain();
				try
				{
					dataIn.writeInterfaceToken( "com.elremex.musicplayer.IAudioManager" );
					// Arguments follow the token in the same order the stub reads them.
					dataIn.writeInt( volume );
					remote.transact( 3, dataIn, dataOut, 0 );
					dataOut.readException();
				}
				finally
				{
					dataOut.recycle();
					dataIn.recycle();
				}
			}

			@Override
			public int getMinBandLevel() throws RemoteException
			{
				Parcel dataIn = Parcel.obtain();
				Parcel dataOut = Parcel.obtain();
				try
				{
				
					dataIn.writeInterfaceToken( "com.elremex.musicplayer.IAudioManager" );
					remote.transact( 4, dataIn, dataOut, 0 );
					dataOut.readException();
					
					return dataOut.readInt();
				}
				finally
				{
					dataOut.recycle();
					dataIn.recycle();
				}
			}

			@Override
			public int getMaxBandLevel() throws RemoteException 
			{
				Parcel dataIn = Parcel.obtain();
				Parcel dataOut = Parcel.obtain();
				try
				{
				
					dataIn.writeInterfaceToken( "com.elremex.musicplayer.IAudioManager" );
					remote.transact( 5, dataIn, dataOut, 0 );
					dataOut.readException();
					
					return dataOut.readInt();
				}
				finally
				{
					dataOut.recycle();
					dataIn.recycle();
				}
			}

			@Override
			public int getNumberOfBands() throws RemoteException 
			{
				Parcel dataIn = Parcel.obtain();
				Parcel dataOut = Parcel.obtain();
				try
				{
				
					dataIn.writeInterfaceToken( "com.elremex.musicplayer.IAudioManager" );
					remote.transact( 6, dataIn, dataOut, 0 );
					dataOut.readException();
					
					return dataOut.readInt();
				}
				finally
				{
					dataOut.recycle();
					dataIn.recycle();
				}
			}

			@Override
			public int getCenterFreq( int band ) throws RemoteException 
			{
				Parcel dataIn = Parcel.obtain();
				Parcel dataOut = Parcel.obtain();
				try
				{
				
					dataIn.writeInterfaceToken( "com.elremex.musicplayer.IAudioManager" );
					dataIn.writeInt( band );
					// The code passed to transact must equal the matching case label in
					// onTransact, here 7 for getCenterFreq.
					remote.transact( 7, dataIn, dataOut, 0 );
					dataOut.readException();
					
					return dataOut.readInt();
				}
				finally
				{
					dataOut.recycle();
					dataIn.recycle();
				}
			}

			@Override
			public boolean isEqualizerEnabled() throws RemoteException 
			{
				Parcel dataIn = Parcel.obtain();
				Parcel dataOut = Parcel.obtain();
				try
				{
				
					dataIn.writeInterfaceToken( "com.elremex.musicplayer.IAudioManager" );
					remote.transact( 8, dataIn, dataOut, 0 );
					dataOut.readException();
					
					// Decodes the 1 or 0 that the stub writes; any nonzero value counts as true.
					return dataOut.readInt() != 0;
				}
				finally
				{
					dataOut.recycle();
					dataIn.recycle();
				}
			}

			@Override
			public void setEqualizerEnabled( boolean enabled ) throws RemoteException 
			{
				Parcel dataIn = Parcel.obtain();
				Parcel dataOut = Parcel.obtain();
				try
				{
					dataIn.writeInterfaceToken( "com.elremex.musicplayer.IAudioManager" );
					// Encodes the flag as 1 or 0 to match the stub's readInt() != 0.
					dataIn.writeInt( enabled ? 1 : 0 );
					remote.transact( 9, dataIn, dataOut, 0 );
					dataOut.readException();
				}
				finally
				{
					dataOut.recycle();
					dataIn.recycle();
				}
			}

			@Override
			public int getBandLevel( int band ) throws RemoteException 
			{
				Parcel dataIn = Parcel.obtain();
				Parcel dataOut = Parcel.obtain();
				try
				{
				
					dataIn.writeInterfaceToken( "com.elremex.musicplayer.IAudioManager" );
					dataIn.writeInt( band );
					remote.transact( 10, dataIn, dataOut, 0 );
					dataOut.readException();
					
					return dataOut.readInt();
				}
				finally
				{
					dataOut.recycle();
					dataIn.recycle();
				}
			}

			@Override
			public void setBandLevel( int band, int level ) throws RemoteException 
			{
				Parcel dataIn = Parcel.obtain();
				Parcel dataOut = Parcel.obtain();
				try
				{
					dataIn.writeInterfaceToken( "com.elremex.musicplayer.IAudioManager" );
					// The band is written before the level, and the stub's two readInt calls
					// depend on this order.
					dataIn.writeInt( band );
					dataIn.writeInt( level );
					remote.transact( 11, dataIn, dataOut, 0 );
					dataOut.readException();
				}
				finally
				{
					dataOut.recycle();
					dataIn.recycle();
				}
			}

			@Override
			public boolean isBassBoostEnabled() throws RemoteException 
			{
				Parcel dataIn = Parcel.obtain();
				Parcel dataOut = Parcel.obtain();
				try
				{
				
					dataIn.writeInterfaceToken( "com.elremex.musicplayer.IAudioManager" );
					remote.transact( 12, dataIn, dataOut, 0 );
					dataOut.readException();
					
					return dataOut.readInt() != 0;
				}
				finally
				{
					dataOut.recycle();
					dataIn.recycle();
				}
			}

			@Override
			public void setBassBoostEnabled( boolean enabled ) throws RemoteException
			{
				Parcel dataIn = Parcel.obtain();
				Parcel dataOut = Parcel.obtain();
				try
				{
					dataIn.writeInterfaceToken( "com.elremex.musicplayer.IAudioManager" );
					dataIn.writeInt( enabled ? 1 : 0 );
					remote.transact( 13, dataIn, dataOut, 0 );
					dataOut.readException();
				}
				finally
				{
					dataOut.recycle();
					dataIn.recycle();
				}
			}

			@Override
			public int getBassBoostStrength() throws RemoteException 
			{
				Parcel dataIn = Parcel.obtain();
				Parcel dataOut = Parcel.obtain();
				try
				{
				
					dataIn.writeInterfaceToken( "com.elremex.musicplayer.IAudioManager" );
					remote.transact( 14, dataIn, dataOut, 0 );
					dataOut.readException();
					
					return dataOut.readInt();
				}
				finally
				{
					dataOut.recycle();
					dataIn.recycle();
				}
			}

			@Override
			public void setBassBoostStrength( int strength ) throws RemoteException 
			{
				Parcel dataIn = Parcel.obtain();
				Parcel dataOut = Parcel.obtain();
				try
				{
					dataIn.writeInterfaceToken( "com.elremex.musicplayer.IAudioManager" );
					dataIn.writeInt( strength );
					remote.transact( 15, dataIn, dataOut, 0 );
					dataOut.readException();
				}
				finally
				{
					dataOut.recycle();
					dataIn.recycle();
				}
			}

			@Override
			public boolean isVirtualizerEnabled() throws RemoteException 
			{
				Parcel dataIn = Parcel.obtain();
				Parcel dataOut = Parcel.obtain();
				try
				{
				
					dataIn.writeInterfaceToken( "com.elremex.musicplayer.IAudioManager" );
					remote.transact( 16, dataIn, dataOut, 0 );
					dataOut.readException();
					
					return dataOut.readInt() != 0;
				}
				finally
				{
					dataOut.recycle();
					dataIn.recycle();
				}
			}

			@Override
			public void setVirtualizerEnabled( boolean enabled ) throws RemoteException 
			{
				Parcel dataIn = Parcel.obtain();
				Parcel dataOut = Parcel.obtain();
				try
				{
					dataIn.writeInterfaceToken( "com.elremex.musicplayer.IAudioManager" );
					dataIn.writeInt( enabled ? 1: 0 );
					remote.transact( 17, dataIn, dataOut, 0 );
					dataOut.readException();
				}
				finally
				{
					dataOut.recycle();
					dataIn.recycle();
				}
			}

			@Override
			public int getVirtualizerStrength() throws RemoteException 
			{
				Parcel dataIn = Parcel.obtain();
				Parcel dataOut = Parcel.obtain();
				try
				{
				
					dataIn.writeInterfaceToken( "com.elremex.musicplayer.IAudioManager" );
					remote.transact( 18, dataIn, dataOut, 0 );
					dataOut.readException();
					
					return dataOut.readInt();
				}
				finally
				{
					dataOut.recycle();
					dataIn.recycle();
				}
			}

			@Override
			public void setVirtualizerStrength( int strength ) throws RemoteException
			{
				Parcel dataIn = Parcel.obtain();
				Parcel dataOut = Parcel.obtain();
				try
				{
					dataIn.writeInterfaceToken( "com.elremex.musicplayer.IAudioManager" );
					dataIn.writeInt( strength );
					remote.transact( 19, dataIn, dataOut, 0 );
					dataOut.readException();
				}
				finally
				{
					dataOut.recycle();
					dataIn.recycle();
				}
			}

			@Override
			public boolean isRunning() throws RemoteException 
			{
				Parcel dataIn = Parcel.obtain();
				Parcel dataOut = Parcel.obtain();
				try
				{
				
					dataIn.writeInterfaceToken( "com.elremex.musicplayer.IAudioManager" );
					remote.transact( 20, dataIn, dataOut, 0 );
					dataOut.readException();
					
					return dataOut.readInt() != 0;
				}
				finally
				{
					dataOut.recycle();
					dataIn.recycle();
				}
			}

			@Override
			public boolean isMusicActive() throws RemoteException 
			{
				Parcel dataIn = Parcel.obtain();
				Parcel dataOut = Parcel.obtain();
				try
				{
				
					dataIn.writeInterfaceToken( "com.elremex.musicplayer.IAudioManager" );
					remote.transact( 21, dataIn, dataOut, 0 );
					dataOut.readException();
					
					return dataOut.readInt() != 0;
				}
				finally
				{
					dataOut.recycle();
					dataIn.recycle();
				}
			}

			@Override
			public void setPresetId( long presetId ) throws RemoteException 
			{
				Parcel dataIn = Parcel.obtain();
				Parcel dataOut = Parcel.obtain();
				try
				{
					dataIn.writeInterfaceToken( "com.elremex.musicplayer.IAudioManager" );
					// Written as a 64-bit long to match the stub's readLong. It is the only
					// argument that is neither an int nor a boolean encoded as an int.
					dataIn.writeLong( presetId );
					remote.transact( 22, dataIn, dataOut, 0 );
					dataOut.readException();
				}
				finally
				{
					dataOut.recycle();
					dataIn.recycle();
				}
			}

			@Override
			public long getPresetId() throws RemoteException 
			{
				Parcel dataIn = Parcel.obtain();
				Parcel dataOut = Parcel.obtain();
				try
				{
				
					dataIn.writeInterfaceToken( "com.elremex.musicplayer.IAudioManager" );
					remote.transact( 23, dataIn, dataOut, 0 );
					dataOut.readException();
					
					// The stub writes the preset id with writeLong, so it must be read back as a
					// long.
					return dataOut.readLong();
				}
				finally
				{
					dataOut.recycle();
					dataIn.recycle();
				}
			}
			
			
		}
	}
	
}
