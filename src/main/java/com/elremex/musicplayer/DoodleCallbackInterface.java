/*
 * Defines a Binder callback that delivers playback events (a track starting, playback stopping and
 * a track changing) along with the current title. DoodleCallbackStub receives the transactions and
 * calls the subclass's handlers, while DoodleCallbackProxy sends them from the caller's side.
 * Codes 1, 2 and 3 map to onTrackStarted, onPlaybackStopped and onTrackChanged, and both sides
 * must keep that mapping and the token string in step.
 */
package com.elremex.musicplayer;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface DoodleCallbackInterface extends IInterface 
{
	public void onTrackStarted( String currentTitle ) throws RemoteException;
	public void onPlaybackStopped() throws RemoteException;
	public void onTrackChanged( String currentTitle ) throws RemoteException;
	public static abstract class DoodleCallbackStub extends Binder implements DoodleCallbackInterface
	{
		public DoodleCallbackStub()
		{
			// Registers under the callback descriptor, so asInterface returns this object directly
			// to a caller in the same process.
			this.attachInterface( this, "com.elremex.musicplayer.IDoodleCallback" );
		}

		public static DoodleCallbackInterface asInterface( IBinder binder )
		{
			if( binder == null ) return null;
			IInterface service = binder.queryLocalInterface( "com.elremex.musicplayer.IDoodleCallback" );
			if( service != null && service instanceof DoodleCallbackInterface )
				return (DoodleCallbackInterface) service;
				
			return new DoodleCallbackProxy( binder );
		}
		
		public IBinder asBinder() 
		{
			return this;
		}

		public boolean onTransact( int code, Parcel data, Parcel reply, int flags )
		throws RemoteException 
		{
			switch( code )
			{
				case INTERFACE_TRANSACTION:
					reply.writeString( "com.elremex.musicplayer.IDoodleCallback" );
					return true;
					
				case 1:
					data.enforceInterface( "com.elremex.musicplayer.IDoodleCallback" );
					// The title arrives as a string and can be null, since Parcel carries a null
					// written by writeString through readString.
					String currentTitle = data.readString();
					onTrackStarted( currentTitle );
					reply.writeNoException();
					return true;
					
				case 2:
					data.enforceInterface( "com.elremex.musicplayer.IDoodleCallback" );
					// Stop events carry no payload, so only the token is checked before the
					// handler runs.
					onPlaybackStopped();
					reply.writeNoException();
					return true;
					
				case 3:
					data.enforceInterface( "com.elremex.musicplayer.IDoodleCallback" );
					String title = data.readString();
					onTrackChanged( title );
					reply.writeNoException();
					return true;
					
				default:
					return super.onTransact( code, data, reply, flags );
			}
		}

		private static class DoodleCallbackProxy implements DoodleCallbackInterface
		{
			private IBinder remote;
			
			DoodleCallbackProxy( IBinder remote )
			{
				this.remote = remote;
			}
			/**
			 * The methods here are declared in a different order from their codes. The code passed
			 * to transact, not the declaration order, decides which handler runs, here 3 for
			 * onTrackChanged.
			 */
			@Override
			public void onTrackChanged( String currentTitle ) throws RemoteException
			{
				Parcel dataIn = Parcel.obtain();
				Parcel dataOut = Parcel.obtain();
				try
				{
					dataIn.writeInterfaceToken( "com.elremex.musicplayer.IDoodleCallback" );
					dataIn.writeString( currentTitle );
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
			public IBinder asBinder() 
			{
				return remote;
			}

			@Override
			public void onTrackStarted( String currentTitle ) throws RemoteException 
			{
				Parcel dataIn = Parcel.obtain();
				Parcel dataOut = Parcel.obtain();
				try
				{
					dataIn.writeInterfaceToken( "com.elremex.musicplayer.IDoodleCallback" );
					dataIn.writeString( currentTitle );
					remote.transact( 1, dataIn, dataOut, 0 );
					dataOut.readException();
				}
				finally
				{
					dataOut.recycle();
					dataIn.recycle();
				}
			}

			@Override
			public void onPlaybackStopped() throws RemoteException 
			{
				Parcel dataIn = Parcel.obtain();
				Parcel dataOut = Parcel.obtain();
				try
				{
					dataIn.writeInterfaceToken( "com.elremex.musicplayer.IDoodleCallback" );
					// Code 2 matches onPlaybackStopped in the stub and sends only the token.
					remote.transact( 2, dataIn, dataOut, 0 );
					dataOut.readException();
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
