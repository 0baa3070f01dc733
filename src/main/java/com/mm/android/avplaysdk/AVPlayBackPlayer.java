/*
 * Plays back recorded streams whose bytes the caller feeds in: inputData hands them to the native
 * indexer held by a NetDataSource. While playing, a PlayGroup that pairs this player with that
 * source is registered with the shared EngineModel, and onListInfo asks the engine for more data
 * when the list runs low. Seeking and resetting clear both the native index list and the play list
 * before the base class acts. stop and close unregister the group and destroy the source before
 * delegating to AVPlayer.
 */
package com.mm.android.avplaysdk;

import com.mm.android.avplaysdk.engine.EngineModel;
import com.mm.android.avplaysdk.engine.PlayGroup;
import com.mm.android.avplaysdk.indexer.NetDataSource;
import com.mm.android.avplaysdk.nativeplayer.DHPlayer;

public class AVPlayBackPlayer extends AVPlayer
{	
	private NetDataSource m_netDataSource = null;
	private PlayGroup m_playGroup = null;

	public AVPlayBackPlayer( AVPlaySDK.AV_FILE_HEADER fileHead, IInputDataListener inputDataListener )
	{
		m_netDataSource = new NetDataSource( inputDataListener );
		m_playGroup = new PlayGroup();
	}

	@Override
	public boolean inputData( byte[] streamData, int nOffset, int nDataLen )
	{
		return DHPlayer.inputStream( m_netDataSource.getIndexer().getIndexer(), streamData, nOffset, nDataLen );
	}

	@Override
	public  void onListInfo( int nListSize )
	{	
		// Three or fewer entries counts as low: a size of 3 asks the engine to send data, and a
		// size of 4 does not.
		if ( nListSize <= 3 )
		{
			EngineModel.instance().notifySendData( this );
		}		
	}

	@Override
	public boolean play( IPlayView playView, IPlayListener playListener )
	{
		// The group must be linked to this player and its source before it is added to the engine.
		m_playGroup.setPlayer( this );
		m_playGroup.setDataSource( m_netDataSource );
		EngineModel.instance().addPlayGroup( m_playGroup );
		EngineModel.instance().start( ENGINE_MIN_THRESHOLD  );	
		return super.play( playView, playListener );
	}

	@Override
	public boolean stop()
	{	
		EngineModel.instance().removePlayGroup( m_playGroup );
		m_netDataSource.destroy();
		return super.stop();
	}

	@Override
	public void close()
	{
		EngineModel.instance().removePlayGroup( m_playGroup );
		m_netDataSource.destroy();
		super.close();
	}

	@Override
	public boolean setPlayPos( int nPlayTime )
	{	
		DHPlayer.clearIndexList( m_netDataSource.getIndexer().getIndexer() );
		DHPlayer.clearPlayList( m_nativePlayer );
		return super.setPlayPos(nPlayTime);
	}

	@Override
	public boolean resetPlayer()
	{
		DHPlayer.clearIndexList( m_netDataSource.getIndexer().getIndexer() );
		DHPlayer.clearPlayList( m_nativePlayer );
		return super.resetPlayer();
	}
}
