/*
 * Runs the grid of a sliding-tile puzzle as a scene2d actor: swipe starts a move, act advances it
 * in one-cell passes, and draw animates the tiles between passes. A swipe snapshots the grid for
 * undo, then act shifts or merges tiles one cell toward the wall, using Square's collision rules,
 * until a pass changes nothing. Only then is a random tile spawned, game over and the win
 * condition checked, and the grid written to the Preferences under per-cell keys that loadBoard
 * reads back. setSmoothForAll marks in advance which tiles a pass will move, so draw slides only
 * those. setSize must run before draw or dispose, since it creates the fonts and cell geometry.
 */
package com.talnevex.game2048;

import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

public class Board extends Actor{
	public enum Direction {Left, Down, Right, Up}
	private int SIZE = 8;
	private Scoreboard scoreboard;
	
	/**
	 * Added to smooth on each act call: a one-cell step is drawn at offsets 0.5 and 1.0 cell, then
	 * applied on the third call.
	 */
	private float SMOOTH_INTERVAL = 0.5f;
	
	private NinePatch tile, box, background;
	private Sprite squareRoot;
	
	private Square [][] squares;
	/**
	 * Grid as it was before the latest swipe; each swipe overwrites it, so undo goes back one step
	 * only.
	 */
	private Square [][] lastSquares;
	private Direction lastDirection;
	private float tile_size;
	private float margin;
	/**
	 * Animation progress of the current step as a fraction of one cell pitch, read by draw.
	 */
	private float smooth;
	private boolean isSwiping;
	private boolean hasMoved;
	private boolean gameOver;
	private boolean placeSquare;
	private boolean hasWon;
	/**
	 * Persisted flag: once the win is acknowledged through keepGoing, the win overlay and the
	 * swipe block no longer apply.
	 */
	private boolean alreadyWon;
	
	private FreeTypeFontGenerator generator;
	private BitmapFont normalFont;
	private BitmapFont fractionFont;
	private BitmapFont bigFont;
	private GlyphLayout normalLayout;
	private GlyphLayout miniLayout;
	
	/**
	 * Overlay opacity, rising by 0.0025 per draw call up to 0.6; the overlay text uses twice this.
	 */
	private float currentAlpha;
	private Preferences boardData;
	
	public Board(Skin skin, FreeTypeFontGenerator generator, Scoreboard scoreboard, Preferences boardData) {
		super();
		this.generator = generator;
		this.scoreboard = scoreboard;
		this.boardData = boardData;
		alreadyWon = boardData.getBoolean("alreadyWon");
		
		background = skin.getPatch("background");
		box = skin.getPatch("box");
		tile = skin.getPatch("square");
		squareRoot = new Sprite(skin.getRegion("square_root"));
		
		tile.setColor(Color.BROWN);
		
		squares = new Square [SIZE][SIZE];
		lastSquares = new Square [SIZE][SIZE];
		
		normalLayout = new GlyphLayout();
		miniLayout = new GlyphLayout();
		
		// SIZE changes only after the arrays exist, so they stay 8 by 8 and any saved size up to 8
		// fits; setSize and loadBoard rely on this value.
		SIZE = boardData.getInteger("size", 4);
	}
	
	@Override
	public void act(float delta) {
		super.act(delta);

		if(isSwiping){
			smooth+=SMOOTH_INTERVAL;
			// keep the animation progress until a full step has elapsed
			if(smooth<=1)return;

			// Loop bounds per direction: the scan starts next to the target wall and walks away
			// from it, with (iNxt, jNxt) the neighbour toward the wall. Example Left on size 4: i
			// runs 1..3 and each tile looks at i-1; j grows upward, so Down targets j-1.
			int iStart = lastDirection.equals(Direction.Left)?1:lastDirection.equals(Direction.Right)?SIZE-2:0;
			int iEnd = lastDirection.equals(Direction.Right)?0:SIZE-1;
			int jStart = lastDirection.equals(Direction.Down)?1:lastDirection.equals(Direction.Up)?SIZE-2:0;
			int jEnd = lastDirection.equals(Direction.Up)?0:SIZE-1;
			int iAdd = lastDirection.equals(Direction.Right)?-1:1;
			int jAdd = lastDirection.equals(Direction.Up)?-1:1;				
			int iNxt = lastDirection.equals(Direction.Right)?1:lastDirection.equals(Direction.Left)?-1:0;
			int jNxt = lastDirection.equals(Direction.Up)?1:lastDirection.equals(Direction.Down)?-1:0;

			// Because the scan starts at the wall, a cell vacated in this pass is refilled by the
			// tile behind it, yet each tile still moves at most one cell per pass, matching the
			// one-cell animation.
			for(int i=iStart; lastDirection.equals(Direction.Right)?i>=iEnd:i<=iEnd; i+=iAdd){
				for(int j=jStart; lastDirection.equals(Direction.Up)?j>=jEnd:j<=jEnd; j+=jAdd){
					// A merge replaces the neighbour with Square.getResult, which may be null;
					// only a number result is scored, by its long value and imaginary flag.
					if(squares[i][j]!=null && squares[i+iNxt][j+jNxt] !=null && squares[i][j].canCollideWith(squares[i+iNxt][j+jNxt])){
						squares[i+iNxt][j+jNxt] = Square.getResult(squares[i][j], squares[i+iNxt][j+jNxt]);
						if(squares[i+iNxt][j+jNxt]!=null && squares[i+iNxt][j+jNxt].isNumber()){
							scoreboard.addScore(squares[i+iNxt][j+jNxt].getB2Number().toLong(), squares[i+iNxt][j+jNxt].getB2Number().isImaginary());
						}
						squares[i][j] = null;
						hasMoved = true;
						smooth = 0;
					}
					// Runs after the merge check, so a tile that just merged, leaving its source
					// null, is not also moved.
					if(squares[i][j]!=null && squares[i+iNxt][j+jNxt] ==null){
						squares[i+iNxt][j+jNxt] = squares[i][j];
						squares[i][j] = null;
						hasMoved = true;
						smooth = 0;
					}
				}
			}
			
			// Re-marks the tiles the next pass will move, so draw slides exactly those.
			setSmoothForAll();
			
			// A pass that moved anything keeps the swipe going for another step and records that a
			// tile must spawn when it ends.
			if(hasMoved){
				hasMoved = false;
				placeSquare = true;
			}
			else{
				// The swipe ends on the first pass with no change; a tile spawns only if some
				// earlier pass moved, and 80% of the time it is a number.
				if(anyEmptyBox() && placeSquare)placeRandomSquare(MathUtils.randomBoolean(0.8f));
				for(int i=0; i<SIZE; i++){
					for(int j=0; j<SIZE; j++){
						if(squares[i][j]!=null)squares[i][j].justGenerated = false;
					}
				}
				
				// checkGameOver assumes no empty cell, so it is only reached through isFull.
				gameOver = isFull() && checkGameOver();
				
				isSwiping = false;
				hasMoved = false;
				placeSquare = false;
				
				if(!alreadyWon)hasWon = hasWon();
				
				// Positions are persisted only when a swipe completes, not after each pass.
				saveCurrentPositions();
			}
		}
		// Reached after a pass or while idle, so each new step is drawn from offset 0.
		smooth = 0;
	}
	
	/**
	 * Rewrites only the stored data: everything, alreadyWon included, is cleared and the new size
	 * stored, while the live grid is untouched. A Board built on this data reads that size, and
	 * loadBoard, finding no cells, starts with two tiles.
	 */
	public void restart(int nextBoardSize){
		boardData.clear();
		boardData.flush();
		
		boardData.putInteger("size", nextBoardSize);
		boardData.flush();
	}
	
	@Override
	public void draw(Batch batch, float alpha) {
		background.draw(batch, getX(), getY(), getWidth(), getHeight());
		for(int i=0; i<SIZE; i++){
			for(int j=0; j<SIZE; j++){
				// Cell origin: margin plus i cell pitches (margin + tile_size); row j grows upward
				// from getY().
				float iPosition = getX()+margin+i*(margin+tile_size);
				float jPosition = getY()+margin+j*(margin+tile_size);
				box.draw(batch, iPosition, jPosition, tile_size, tile_size);
			}
		}
		
		for(int i=0; i<SIZE; i++){
			for(int j=0; j<SIZE; j++){
				if(squares[i][j]!=null){
					// Only tiles flagged smooth are shifted, by smooth times one pitch toward
					// lastDirection; e.g. smooth 0.5 with pitch 97.5 gives 48.75.
					float xOffset = isSwiping?smooth*(margin+tile_size)*(lastDirection.equals(Direction.Right)?1:lastDirection.equals(Direction.Left)?-1:0):0;
					float yOffset = isSwiping?smooth*(margin+tile_size)*(lastDirection.equals(Direction.Up)?1:lastDirection.equals(Direction.Down)?-1:0):0;
					// The last term centres a scaled tile: squareSize 0.5 with tile_size 80 shifts
					// it by 20.
					float iPosition = getX()+margin+i*(margin+tile_size)+(squares[i][j].smooth?xOffset:0)+(tile_size-tile_size*squares[i][j].squareSize)/2;
					float jPosition = getY()+margin+j*(margin+tile_size)+(squares[i][j].smooth?yOffset:0)+(tile_size-tile_size*squares[i][j].squareSize)/2;
					squares[i][j].draw(batch, tile, normalLayout, miniLayout, normalFont, fractionFont, squareRoot, iPosition, jPosition, tile_size);
				}
			}
		}
		
		// The overlay fades in over 240 draw calls (0.6 / 0.0025); game over takes priority over a
		// win.
		if(gameOver){
			tile.setColor(new Color(1,1,1,currentAlpha));
			tile.draw(batch, getX(), getY(), getWidth(), getHeight());
			tile.setColor(new Color());
			normalLayout.setText(bigFont, "Game over!");
			bigFont.setColor(bigFont.getColor().r, bigFont.getColor().g, bigFont.getColor().b, currentAlpha*2);
			bigFont.draw(batch, "Game over!", getX()+((getWidth()-normalLayout.width)/2), getY()+((getHeight()+normalLayout.height)/2));
			if(currentAlpha<0.6f)currentAlpha+=0.0025f;
		}
		else if(hasWon && !alreadyWon){
			tile.setColor(new Color(0.9f,0.9f,0.25f,currentAlpha));
			tile.draw(batch, getX(), getY(), getWidth(), getHeight());
			tile.setColor(new Color());
			normalLayout.setText(bigFont, "You win!");
			bigFont.setColor(1, 1, 1, currentAlpha*2);
			bigFont.draw(batch, "You win!", getX()+((getWidth()-normalLayout.width)/2), getY()+((getHeight()+normalLayout.height)/2));
			if(currentAlpha<0.6f)currentAlpha+=0.0025f;
		}
	}
	
	/**
	 * Needs at least one empty cell, or the search never ends; act checks anyEmptyBox first, and
	 * loadBoard calls this only on an empty grid.
	 */
	private void placeRandomSquare(boolean isNumber){
		int i,j;
		do{
			i = MathUtils.random(SIZE-1);
			j = MathUtils.random(SIZE-1);
		}while(squares[i][j]!=null);
    	// MathUtils.random(1, 5) is inclusive 1..5, so codes 0 (Number), 6 and 7 (Multiplier,
    	// Divider) are never spawned here.
    	Square.Type type = isNumber?Square.Type.Number:getTypeByInt(MathUtils.random(1, 5));
    	// Numbers spawn as 2^1 = 2 with 90% chance, else as 2^2 = 4; other types carry exponent 0.
    	int exponent = type.equals(Square.Type.Number)?(MathUtils.randomBoolean(0.9f)?1:2):0;
    	squares[i][j] = new Square(exponent, true, false, type);
    	squares[i][j].justGenerated = false;
	}
	
	private void saveCurrentPositions(){
		for(int i=0; i<SIZE; i++){
			for(int j=0; j<SIZE; j++){
				if(squares[i][j]!=null){
					// Each cell uses four keys, e.g. cell (2,3) writes i2j3exp, i2j3sign,
					// i2j3isImg and i2j3type, with the type stored as its getIntByType code.
					boardData.putInteger("i"+i+"j"+j+"exp", squares[i][j].getB2Number().getExponent());
					boardData.putBoolean("i"+i+"j"+j+"sign", squares[i][j].getB2Number().isPositive());
					boardData.putBoolean("i"+i+"j"+j+"isImg", squares[i][j].getB2Number().isImaginary());
					boardData.putInteger("i"+i+"j"+j+"type", getIntByType(squares[i][j].getType()));
				}
				else{
					// An empty cell loses its keys, so a moved tile is not restored at its old cell.
					boardData.remove("i"+i+"j"+j+"exp");
					boardData.remove("i"+i+"j"+j+"sign");
					boardData.remove("i"+i+"j"+j+"isImg");
					boardData.remove("i"+i+"j"+j+"type");
				}
			}
		}
		// Preferences changes are persisted on flush, so the whole grid is written as one batch.
		boardData.flush();
	}
	
	/**
	 * Rebuilds the grid from the stored keys and must run after the constructor has set SIZE; a
	 * cell is restored only if all four of its keys exist, otherwise it is left empty.
	 */
	public void loadBoard(){
		for(int i=0; i<SIZE; i++){
			for(int j=0; j<SIZE; j++){
				if(	boardData.contains("i"+i+"j"+j+"exp") && boardData.contains("i"+i+"j"+j+"sign") &&
					boardData.contains("i"+i+"j"+j+"isImg") && boardData.contains("i"+i+"j"+j+"type")){
					squares[i][j] = new Square(
						boardData.getInteger("i"+i+"j"+j+"exp"),
						boardData.getBoolean("i"+i+"j"+j+"sign"),
						boardData.getBoolean("i"+i+"j"+j+"isImg"),
						getTypeByInt(boardData.getInteger("i"+i+"j"+j+"type"))
					);
					squares[i][j].justGenerated = false;
					// Loaded tiles are shown at full scale at once.
					squares[i][j].squareSize = 1;
				}
				else{
					squares[i][j] = null;
				}
			}
		}
		// No saved cell means a new game, which starts with two number tiles.
		if(isEmpty()){
			for(int i=0; i<2; i++){
				placeRandomSquare(true);
			}
		}
		gameOver = isFull() && checkGameOver();
		hasWon = hasWon();
		// A loaded finished game shows its overlay at full opacity instead of fading in.
		if(gameOver || hasWon)currentAlpha = 0.6f;
	}
	
	/**
	 * Restores the grid captured by the last swipe and does not rewrite the stored data; before
	 * any swipe lastSquares is all null, so the grid becomes empty.
	 */
	public void undo(){
		for(int i=0; i<SIZE; i++){
			for(int j=0; j<SIZE; j++){
				squares[i][j] = lastSquares[i][j];
			}
		}
		gameOver = isFull() && checkGameOver();
		hasWon = hasWon();
		// Resets overlay opacity, so a recomputed game over or win fades in again.
		currentAlpha = 0;
	}
	
	/**
	 * Precondition: every cell is filled, since neighbours are used without null checks. The game
	 * is over when no cell can collide with any of its four orthogonal neighbours.
	 */
	private boolean checkGameOver(){
		boolean result = true;
		for(int i=0; i<SIZE; i++){
			for(int j=0; j<SIZE; j++){
				for(int x=-1; x<=1; x++){
					for(int y=-1; y<=1; y++){
						// x and y in -1..1, not both 0 and at least one 0, selects exactly the
						// four orthogonal neighbours that lie inside the grid.
						if(i+x>=0 && i+x<SIZE && j+y>=0 && j+y<SIZE && (x!=0 || y!=0) && (x==0 || y==0)){
							if(squares[i][j].canCollideWith(squares[i+x][j+y])){
								result = false;
								// Setting i and j past SIZE ends the outer loops once the inner
								// loops break.
								i = 1000;
								j = 1000;
								break;
							}
						}
						if(!result)break;
					}
					if(!result)break;
				}
			}
		}
		return result;
	}

	/**
	 * Win condition: a positive imaginary tile with exponent 11, i.e. 2048i.
	 */
	private boolean hasWon(){
		for(int i=0; i<SIZE; i++){
			for(int j=0; j<SIZE; j++){
				if(squares[i][j]!=null && squares[i][j].getB2Number().getExponent()==11 && squares[i][j].getB2Number().isImaginary() && squares[i][j].getB2Number().isPositive()){
					return true;
				}
			}
		}
		return false;
	}
	
	@Override
	public void setSize(float width, float height){
		super.setSize(width, height);
		// Layout comes from width alone: width 400 on size 4 gives margin 10 and tile_size (400 -
		// 50) / 4 = 87.5.
		margin = getWidth()/(SIZE*10);
		tile_size = (getWidth()-margin*(SIZE+1))/SIZE;
		
		// Fonts scale with the tile, so they are created here and must exist before draw or
		// dispose.
		normalFont = Methods.getFont(generator, tile_size/3);
		fractionFont = Methods.getFont(generator, tile_size/4);
		bigFont = Methods.getFont(generator, tile_size*0.75f);
		bigFont.setColor(new Color(.46f, .42f, .39f, 1));
		
	}
	
	public void dispose(){
		normalFont.dispose();
		fractionFont.dispose();
		bigFont.dispose();
	}
	
	/**
	 * Ignored while a swipe runs, after game over, or while an unacknowledged win overlay is
	 * shown.
	 */
	public void swipe(Direction direction){
		if(!isSwiping && !gameOver && (!hasWon || alreadyWon)){
			// Snapshots cell references and scores before anything moves, for undo.
			for(int i=0; i<SIZE; i++)for(int j=0; j<SIZE; j++)lastSquares[i][j] = squares[i][j];
			scoreboard.saveLastScores();
			isSwiping = true;
			lastDirection = direction;
			setSmoothForAll();
		}
	}

	/**
	 * Simulates one pass on a copy, with the same scan order and move rule as act, to flag which
	 * tiles will move or merge; the copy lets later cells see earlier moves while squares stay in
	 * place.
	 */
	private void setSmoothForAll() {
		Square squaresCopy [][] = new Square [SIZE][SIZE];
		for(int i=0; i<SIZE; i++)for(int j=0; j<SIZE; j++)squaresCopy[i][j] = squares[i][j];
		
		int iStart = lastDirection.equals(Direction.Left)?1:lastDirection.equals(Direction.Right)?SIZE-2:0;
		int iEnd = lastDirection.equals(Direction.Right)?0:SIZE-1;
		int jStart = lastDirection.equals(Direction.Down)?1:lastDirection.equals(Direction.Up)?SIZE-2:0;
		int jEnd = lastDirection.equals(Direction.Up)?0:SIZE-1;
		int iAdd = lastDirection.equals(Direction.Right)?-1:1;
		int jAdd = lastDirection.equals(Direction.Up)?-1:1;
		int iNxt = lastDirection.equals(Direction.Right)?1:lastDirection.equals(Direction.Left)?-1:0;
		int jNxt = lastDirection.equals(Direction.Up)?1:lastDirection.equals(Direction.Down)?-1:0;
		
		// Clearing first keeps tiles that have stopped from being slid.
		for(int i=0; i<SIZE; i++){
			for(int j=0; j<SIZE; j++){
				if(squares[i][j]!=null)squares[i][j].smooth = false;
			}
		}
		
		for(int i=iStart; lastDirection.equals(Direction.Right)?i>=iEnd:i<=iEnd; i+=iAdd){
			for(int j=jStart; lastDirection.equals(Direction.Up)?j>=jEnd:j<=jEnd; j+=jAdd){
				if(		(squaresCopy[i][j]!=null && squaresCopy[i+iNxt][j+jNxt] ==null) ||
						(squaresCopy[i][j]!=null && squaresCopy[i+iNxt][j+jNxt] !=null && squaresCopy[i][j].canCollideWith(squaresCopy[i+iNxt][j+jNxt]))){
					squares[i][j].smooth = true;
					squaresCopy[i+iNxt][j+jNxt] = squaresCopy[i][j];
					squaresCopy[i][j] = null;
				}
			}
		}
	}
	
	/**
	 * These codes are what the saved data stores; they must stay paired with getTypeByInt, or
	 * saved boards load with other types.
	 */
	private int getIntByType(Square.Type type){
		switch(type){
			case Multiplier	: return 6;
			case Divider	: return 7;
			case Multiply	: return 2;
			case Divide		: return 3;
			case Number		: return 0;
			case SquareNumber:return 5;
			case SquareRoot	: return 4;
			case Subtract	: return 1;
		}
		return 0;
	}
	
	private Square.Type getTypeByInt(int num){
		switch(num){
			case 6	:  return	Square.Type.Multiplier;
			case 7	: return Square.Type.Divider;
			case 2	: return Square.Type.Multiply;
			case 3	: return Square.Type.Divide;
			case 0	: return Square.Type.Number;
			case 5	:return Square.Type.SquareNumber;
			case 4	: return Square.Type.SquareRoot;
			case 1	: return Square.Type.Subtract;
		}
		// Any unknown stored code loads as a Number.
		return Square.Type.Number;
	}
	
	private boolean anyEmptyBox(){
		for(int i=0; i<SIZE; i++){
			for(int j=0; j<SIZE; j++){
				if(squares[i][j]==null)return true;
			}
		}
		return false;
	}
	
	private boolean isEmpty(){
		for(int i=0; i<SIZE; i++){
			for(int j=0; j<SIZE; j++){
				if(squares[i][j]!=null)return false;
			}
		}
		return true;
	}
	
	private boolean isFull(){
		for(int i=0; i<SIZE; i++){
			for(int j=0; j<SIZE; j++){
				if(squares[i][j]==null)return false;
			}
		}
		return true;
	}

	/**
	 * Acts only once the win overlay has fully faded in, then persists alreadyWon so the overlay
	 * and the swipe block do not return until restart clears the data.
	 */
	public void keepGoing() {
		if(hasWon && currentAlpha>=0.6f){
			boardData.putBoolean("alreadyWon", true);
			boardData.flush();
			alreadyWon = true;
			currentAlpha = 0;
		}
	}
}
