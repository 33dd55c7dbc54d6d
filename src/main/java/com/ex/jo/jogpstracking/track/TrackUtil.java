/*
 * Reads and writes GPS track collections as KML, and supplies the time, duration and country
 * helpers that go with them. Loading streams the file through an XML pull parser and keeps one
 * boolean per open tag. On text events it fills a GpsTracks with one GpsTrackData per gx:Track or
 * LineString coordinates block, using parseKmlTime, parseGpsPoint and parseGpsPointList for the
 * values. After parsing it applies the widest TimeSpan range and any stored addresses, and for a
 * single track it may ask the Geocoder for the start and end addresses. Saving goes the other way,
 * writing one Placemark holding a gx:MultiTrack per track, in the UTC time format the loader
 * expects.
 */
package com.ex.jo.jogpstracking.track;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.util.Log;
import android.util.Xml;

import com.ex.jo.jogpstracking.track.data.GpsPointData;
import com.ex.jo.jogpstracking.track.data.GpsTrackData;
import com.ex.jo.jogpstracking.track.data.GpsTracks;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.TimeZone;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

/**
 * Has only static methods and no fields, so callers need no instance and nothing is shared between
 * calls.
 */
public class TrackUtil {

	// loadKMLFile(context, new File(loadPath, filename));
	public static GpsTracks loadKmlFileInDir(Context context, String loadPath, String filename) {
		// Resolves filename against loadPath; a missing file gives null rather than an exception.
		return loadKmlFile(context, new File(loadPath, filename));
	}

	// loadKMLFile(context, new File(fullpath));
	public static GpsTracks loadKmlFileByPath(Context context, String fullpath) {
		// Same as the directory form but takes one complete path; returns null when no file exists
		// there.
		return loadKmlFile(context, new File(fullpath));
	}

	//////////////////////////////////////////////
	// KML 파일로부터 데이터 읽기
	//////////////////////////////////////////////
	private static GpsTracks loadKmlFile(Context context, File file) {
		Log.d("Util", "loadKMLFile() - begin");

		// Stays null when the file is missing or anything fails before the GpsTracks below is
		// created; later failures still return a partly filled result.
		GpsTracks tracks = null;

		//
		// 파일 존재 여부를 먼저 확인합니다.
		//
		if(!file.exists()) return tracks;

		//
		// 시작 주소와 끝난 주소
		//
		String startAddress = null;
		String endAddress   = null;

		//
		// 전체 트랙 시간(UTC 시각과 지역 시각)
		//
		long timeStart = 0;
		// Earliest TimeSpan begin and latest TimeSpan end over all Placemarks, in UTC
		// milliseconds; zero means none was seen.
		long timeEnd = 0;
		long timeStartCh = 0;
		// The same widening for TimeSpanLocal values, which are read as plain long numbers rather
		// than date strings.
		long timeEndCh = 0;

		// Both streams are closed in the finally below, whether or not parsing succeeds.
		FileInputStream fis_check = null;
		FileInputStream fis = null;
		try {
			//
			// 문서 전체를 한 번 훑어봅니다. 확인 결과는 사용하지 않습니다.
			//
			fis_check = new FileInputStream(file);
			// This pass walks every event to the end, so a malformed document throws here and the
			// load returns null before any GpsTracks exists.
			XmlPullParser xpp_check = XmlPullParserFactory.newInstance().newPullParser();
			xpp_check.setInput(fis_check,"UTF-8");
			for( int eventType_check = xpp_check.getEventType();
					eventType_check != XmlPullParser.END_DOCUMENT;
					eventType_check = xpp_check.next() ) {
				if( eventType_check == XmlPullParser.START_TAG ) {
					String tagName = xpp_check.getName();
					if( tagName.compareTo("gx:MultiTrack") != 0 && tagName.compareTo("gx:Track") == 0 ) {
					}
				}
			}

			// 파일 XML 파일 해석을 위해 Parser 세팅
			fis = new FileInputStream(file);
			// A fresh stream and parser are needed because the first pass consumed the earlier
			// stream to its end.
			XmlPullParser xpp = XmlPullParserFactory.newInstance().newPullParser();
			xpp.setInput(fis,"UTF-8");
			int eventType = xpp.getEventType();

			tracks = new GpsTracks();
			// Placeholder title; a document-level name read later replaces it.
			tracks.setTitle(currentTimeLabel(null));

			//
			// 추가할 트랙 정보
			//
			GpsTrackData trackData = null;				// 현재 트랙
			// Points and when values of the current gx:Track are buffered apart and paired by
			// position only when the track closes. Only their counts matter, not how gx:coord and
			// when elements interleave.
			ArrayList<GpsPointData> pointdata = null;
			ArrayList<Long> trackTimes = null;
			// Counts every track opened, including ones later dropped for having no points, so the
			// numbers in track names can skip values.
			int trackNumber = 0;						// 트랙 번호

			// Default name for new tracks; the last document or Placemark name read before a track
			// opens is the one it gets.
			String currentName = "track";
			String currentDesc = "";

			// Each flag is set on its start tag and cleared on its end tag, and text events are
			// routed by which flags are true. Nesting depth is not counted, so an inner end tag of
			// the same name clears the flag for the outer one too.
			boolean isName = false;
			boolean isDescription = false;
			boolean isTimeStamp = false;
			boolean isWhen = false;
			boolean isPlaceMark = false;
			boolean isTimeSpan = false;
			boolean isTimeSpanLocal = false;
			boolean isBegin = false;
			boolean isEnd = false;
			boolean isTrack = false;
			boolean isCoord = false;
			boolean isLineString = false;
			boolean isCoordinates = false;
			boolean isExtendedData = false;
			boolean isStartAddress = false;
			boolean isEndAddress = false;

			while( eventType != XmlPullParser.END_DOCUMENT ) {
				switch (eventType) {
					case XmlPullParser.START_TAG:
					{
						String tagName = xpp.getName();

						if( tagName.compareTo("name") == 0 ) {
							isName = true;
						}
						else if( tagName.compareTo("description") == 0 ) {
							isDescription = true;
						}
						else if( tagName.compareTo("TimeStamp") == 0 ) {
							isTimeStamp = true;
						}
						else if( tagName.compareTo("when") == 0 ) {
							isWhen = true;
						}
						else if( tagName.compareTo("Placemark") == 0 ) {
							isPlaceMark = true;
						}
						else if( tagName.compareTo("TimeSpan") == 0 ) {
							isTimeSpan = true;
						}
						else if( tagName.compareTo("TimeSpanLocal") == 0 ) {
							isTimeSpanLocal = true;
						}
						else if( tagName.compareTo("begin") == 0 ) {
							isBegin = true;
						}
						else if( tagName.compareTo("end") == 0 ) {
							isEnd = true;
						}
						// TRACK
						else if( tagName.compareTo("gx:Track") == 0 ) {
							// Each gx:Track, even inside one MultiTrack, becomes a separate
							// GpsTrackData. With currentName "Run", the third track opened is
							// named "#3.Run", and its start key is the key the new object reports
							// plus 3.
							trackNumber ++;

							// 새로운 트랙을 생성합니다.
							trackData = new GpsTrackData("#"+trackNumber + "."+currentName);
							trackData.setNote(currentDesc);
							trackData.setStartKey(trackData.getStartKey() + trackNumber);

							// GPS Point 들을 담을 수 있는 리스트 및 시각값 리스트생성
							pointdata  = new ArrayList<GpsPointData>();
							trackTimes = new ArrayList<Long>();
							isTrack = true;
						}
						else if( tagName.compareTo("gx:coord") == 0 ) {
							isCoord = true;
						}
						else if( tagName.compareTo("LineString") == 0 ) {
							isLineString = true;
						}
						else if( tagName.compareTo("coordinates") == 0 && isLineString ) {
							// A LineString coordinates block also opens a numbered track, sharing
							// the counter with gx:Track. Its points go straight into trackData
							// from the text event, with no time values.
							trackNumber ++;

							// 새로운 트랙을 생성합니다.
							trackData = new GpsTrackData("#"+trackNumber + "."+currentName);
							trackData.setNote(currentDesc);
							trackData.setStartKey(trackData.getStartKey() + trackNumber);
							isCoordinates = true;
						}
						else if( tagName.compareTo("ExtendedData") == 0 ) {
							isExtendedData = true;
						}
						// 시작주소
						else if( tagName.compareTo("tracksStartAddress") == 0 ) {
							isStartAddress = true;
						}
						// 끝주소
						else if( tagName.compareTo("tracksEndAddress") == 0 ) {
							isEndAddress = true;
						}
						break;
					}
					case XmlPullParser.END_TAG:
					{
						String tagName = xpp.getName();

						if( tagName.compareTo("name") == 0 ) {
							isName = false;
						}
						else if( tagName.compareTo("description") == 0 ) {
							isDescription = false;
						}
						else if( tagName.compareTo("TimeStamp") == 0 ) {
							isTimeStamp = false;
						}
						else if( tagName.compareTo("when") == 0 ) {
							isWhen = false;
						}
						else if( tagName.compareTo("Placemark") == 0 ) {
							isPlaceMark = false;
						}
						else if( tagName.compareTo("TimeSpan") == 0 ) {
							isTimeSpan = false;
						}
						else if( tagName.compareTo("TimeSpanLocal") == 0 ) {
							isTimeSpanLocal = false;
						}
						else if( tagName.compareTo("begin") == 0 ) {
							isBegin = false;
						}
						else if( tagName.compareTo("end") == 0 ) {
							isEnd = false;
						}
						// Track
						else if( tagName.compareTo("gx:Track") == 0 ) {
							// Each buffered point takes the when value at the same index. With
							// three coordinates and two times, the third point gets no setTime
							// call. A track with no parsed points is not added.
							isTrack = false;

							// 트랙 정보를 리스트에 저장합니다.
							if( pointdata != null && trackTimes != null ) {
								for( int k=0; k<pointdata.size(); k++ ) {
									// 시각 정보 저장
									if( k < trackTimes.size() )
										pointdata.get(k).setTime(trackTimes.get(k));

									// 트랙 데이터에 위치 추가
									if( trackData != null )
										trackData.addPoint(pointdata.get(k));
								}
							}

							// 지금까지 만들어진 데이터 저장
							if( trackData != null && trackData.getPointCount() > 0 )
								tracks.addTrack(trackData);
						}
						else if( tagName.compareTo("gx:coord") == 0 ) {
							isCoord = false;
						}
						else if( tagName.compareTo("LineString") == 0 ) {
							isLineString = false;
						}
						else if( tagName.compareTo("coordinates") == 0 && isLineString ) {
							// The end test also needs isLineString, which still holds because
							// LineString closes after its coordinates; only tracks that received
							// points are added.
							isCoordinates = false;

							// 지금까지 만들어진 데이터 저장
							if( trackData != null && trackData.getPointCount() > 0 )
								tracks.addTrack(trackData);
						}
						else if( tagName.compareTo("ExtendedData") == 0 ) {
							isExtendedData = false;
						}
						else if( tagName.compareTo("tracksStartAddress") == 0 ) {
							isStartAddress = false;
						}
						else if( tagName.compareTo("tracksEndAddress") == 0 ) {
							isEndAddress = false;
						}
						break;
					}
					case XmlPullParser.TEXT:
					{
						//
						// 텍스트 값 추출
						//
						String extractedText = xpp.getText();

						// 문서 이름
						if( isName && !isPlaceMark && extractedText != null ) {
							// Only a name outside any Placemark counts as the document name. It
							// becomes the title and the default name for later tracks.
							tracks.setTitle(extractedText);
							currentName = extractedText;
						}

						// 문서 설명
						if( isDescription && !isPlaceMark ) {
							// The document description becomes the label. Since this starts the
							// else chain, a description text event is never also read as an
							// address or a time.
							if( extractedText != null )
								tracks.setLabel(extractedText);
						}
						else if( isExtendedData && isStartAddress && !isPlaceMark ) {
							// Address texts count only inside ExtendedData outside any Placemark;
							// they are applied after parsing, and only when both were found.
							startAddress = extractedText;
						}
						else if( isExtendedData && isEndAddress && !isPlaceMark ) {
							endAddress = extractedText;
						}
						else if( isTimeStamp && isWhen && !isPlaceMark ) {
							// 시각값은 읽기만 하고 사용하지 않습니다.
							parseKmlTime(extractedText);
						}
						else if( isPlaceMark && isName ) {
							if( extractedText != null )
								currentName = extractedText;
						}
						else if( isPlaceMark && isDescription ) {
							if( extractedText != null )
								currentDesc = extractedText;
						}
						// TimeSpan 시작 시각(가장 이른 값)
						else if( isPlaceMark && isTimeSpan && isBegin ) {
							// Keeps the earliest begin over all Placemarks: begins of 1000 then
							// 500 leave 500. Unparsable text gives 0, which the > 0 test ignores.
							long tmpTime = parseKmlTime(extractedText);
							if( tmpTime > 0 && (timeStart <= 0 || timeStart > tmpTime) )
								timeStart = tmpTime;
						}
						// TimeSpan 종료 시각(가장 늦은 값)
						else if( isPlaceMark && isTimeSpan && isEnd ) {
							long tmpTime = parseKmlTime(extractedText);
							// Mirrors the begin rule by keeping the latest end, so several
							// Placemarks widen one overall range.
							if( tmpTime > 0 && (timeEnd <= 0 || timeEnd < tmpTime) )
								timeEnd = tmpTime;
						}
						// TimeSpanLocal 시작 시각
						else if( isPlaceMark && isTimeSpanLocal && isBegin ) {
							long long1;
							try{
								// Values here are plain numbers, as saveKmlFile writes them from
								// the bucket values; text that is not a long counts as 0 and is
								// ignored.
								long1 = Long.parseLong(extractedText);
							} catch(Exception e) {
								e.printStackTrace();
								long1 = 0L;
							}
							if( long1 > 0 && (timeStartCh <= 0 || timeStartCh > long1) )
								timeStartCh = long1;
						}
						// TimeSpanLocal 종료 시각
						else if( isPlaceMark && isTimeSpanLocal && isEnd ) {
							long long1;
							try{
								// Same parsing as the begin branch, but keeps the largest value.
								long1 = Long.parseLong(extractedText);
							} catch(Exception e) {
								e.printStackTrace();
								long1 = 0L;
							}
							if( long1 > 0 && (timeEndCh <= 0 || timeEndCh < long1) )
								timeEndCh = long1;
						}
						// 트랙상의 개별 좌표값
						else if( isTrack && isCoord ) {
							// Text that is not three space-separated numbers gives null and is
							// skipped, so the point and time lists can end up with different
							// lengths.
							GpsPointData onept = parseGpsPoint(extractedText);
							if( pointdata != null && onept != null )
								pointdata.add(onept);
						}
						// 트랙상의 개별 시각값
						else if( isTrack && isWhen ) {
							// Every when text in a track is stored, including the 0 from "0" or
							// from unparsable text, so times stay aligned by index with the
							// coordinates.
							long tmpTime = parseKmlTime(extractedText);
							if( trackTimes != null )
								trackTimes.add(tmpTime);
						}
						// LineString 좌표 목록
						else if( isLineString && isCoordinates ) {
							// parseGpsPointList can return null or an empty list for unusable
							// text, and this test skips both.
							ArrayList<GpsPointData> arr = parseGpsPointList(extractedText);
							if( arr != null && arr.size() > 0 && trackData != null ) {
								for( int k=0; k<arr.size(); k++ ) {
									trackData.addPoint( arr.get(k) );
								}
							}
						}
						break;
					}
				}// switch (eventType) {

				// 계속 진행
				eventType = xpp.next();
			} // end while
		} catch (Exception e) {
			// Any parse or I/O failure ends the loop, but the tracks built so far still go through
			// the steps below and are returned.
			e.printStackTrace();
		} finally {
			try {
				// Closes both streams; the check stream was read to its end but is still open
				// until here.
				if( fis_check != null ) fis_check.close();
				if( fis != null ) fis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// TimeSpan & TimeSpanLocal 정보를 트랙리스트에 적용합니다.
		if( tracks != null && timeStart > 0 && timeEnd > 0 ) {

			// Overall times are set only when both a begin and an end were found; the local bucket
			// values are optional on top of that.
			tracks.setStartTime( timeStart );
			tracks.setEndTime  ( timeEnd );
			if( timeStartCh > 0 ) {
				tracks.setStartBucket(timeStartCh);
			}
			if( timeEndCh > 0 ) {
				tracks.setEndBucket(timeEndCh);
			}

			// With exactly one track, the overall range also becomes that track's own range; with
			// several, per-track times are left alone. Duration is set only when end is after
			// start, so 1000 to 61000 gives 60000 ms.
			if( tracks.getTrackCount() == 1 ) {

				if( timeEnd - timeStart > 0 ) {
					tracks.setDuration( timeEnd - timeStart );
				}
				// 트랙이 1개일 때만 트랙에도 시간을 설정합니다.
				GpsTrackData defTrack = tracks.getTrack(0);

				defTrack.setStartTime( timeStart );
				defTrack.setEndTime  ( timeEnd );
				if( timeStartCh > 0 ) {
					defTrack.setStartBucket(timeStartCh);
				}
				if( timeEndCh > 0 ) {
					defTrack.setEndBucket(timeEndCh);
				}
				if( timeEnd - timeStart > 0 ) {
					defTrack.setDuration( timeEnd - timeStart );
				}
			}
		}

		// 파일에 기록된 주소
		if( startAddress != null && endAddress != null ) {
			// Stored addresses take priority, because the lookups below run only while a label is
			// still null.
			tracks.setStartLabel(startAddress);
			tracks.setEndLabel(endAddress);
		}

		// 주소 지정 (트랙이 1개일 때만)
		if( tracks != null && tracks.getTrackCount() == 1 ) {

			// Point 0 exists here, because a track is added only once it holds at least one point.
			GpsTrackData trackData = tracks.getTrack(0);
			GpsPointData pnt = trackData.getPoint(0);

			// 운동 시작 위치
			if( tracks.getStartLabel() == null && context != null )
				tracks.setStartLabel( getAddressFromLocation(
				context, pnt.getLatitude(), pnt.getLongitude()) );

			// A label the track already has is kept; otherwise it takes the collection's label,
			// which is still null when no context was given or the lookup threw.
			if( trackData.getStartLabel() == null )
				trackData.setStartLabel(tracks.getStartLabel());

			if( tracks.getStartLabel() != null ) {
				// The end address is looked up only once a start label exists, so a start lookup
				// that returned null also skips the end lookup.
				GpsPointData lastPnt = trackData.getPoint(trackData.getPointCount() - 1);

				// 운동 엔드 위치
				if( tracks.getEndLabel() == null && context != null )
					tracks.setEndLabel( getAddressFromLocation(
					context, lastPnt.getLatitude(), lastPnt.getLongitude()) );

				if( trackData.getEndLabel() == null )
					trackData.setEndLabel(tracks.getEndLabel());
			}
		}

		Log.d("Util", "loadKMLFile() - end");

		return tracks;
	}

	//////////////////////////////////////////////////////////////////
	// KML 파일로의 데이터 저장
	//////////////////////////////////////////////////////////////////
	public static File saveKmlFile(String path, String filename, GpsTracks tracks) {
		// 시각은 UTC 형식으로 기록합니다: yyyy-MM-dd'T'HH:mm:ss.SSS'Z'
		final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		// UTC with milliseconds is the one format parseKmlTime accepts, so saved instants load
		// back unchanged.
		formatter.setTimeZone(TimeZone.getTimeZone("UTC"));

		File file = null;

		// 지정된 경로에서 파일을 만들어 냅니다.
		try {

			///////////////////////////////////////////////////////////////
			// 디렉토리가 없으면 만들기
			///////////////////////////////////////////////////////////////
			File tracksfile = new File(path);
			// mkdir makes only the last path level; createNewFile leaves an existing file in
			// place, and the output stream then overwrites its contents.
			if(!(tracksfile.exists())||(!(tracksfile.isDirectory()))) {
				tracksfile.mkdir();
			}
			file = new File(path, filename);
			file.createNewFile();

			///////////////////////////////////////////////////////////////
			// 파일 쓰기 시작
			///////////////////////////////////////////////////////////////
			FileOutputStream outputstream = null;
			try {
				outputstream = new FileOutputStream(file);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}

			XmlSerializer xml = Xml.newSerializer();
			// UTF-8 matches the encoding the loader passes to its parser.
			xml.setOutput(outputstream,"UTF-8");

			xml.startDocument(null, null);
			xml.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);

			// Kml 파일 시작
			xml.startTag(null, "kml");
			// Declares the gx prefix used by the MultiTrack, Track and coord elements below; the
			// loader matches those names as literal strings that include the prefix.
			xml.attribute(null, "xmlns", "http://earth.google.com/kml/2.2");
			xml.attribute(null, "xmlns:gx", "http://www.google.com/kml/ext/2.2");

			//////////////////////////
			// Document 시작
			//////////////////////////
			xml.startTag(null, "Document");

			// Document 이름
			xml.startTag(null, "name");
			// The loader reads this name back as the title and the default track name, prefix
			// included.
			xml.text("(JTracks) " + tracks.getTitle());
			xml.endTag(null, "name");

			// Document Description
			xml.startTag(null, "description");
			// Because the loader stores the whole document description as the label, a reloaded
			// label carries this fixed trailer.
			xml.text(tracks.getLabel() +
				"\n.\n(Using Android App)\nhttps://play.google.com/store/apps/details?id=com.ex.jo.jogpstracking.track");
			xml.endTag(null, "description");

			// 시작/끝 주소
			if( tracks.getStartLabel() != null &&
				tracks.getEndLabel() != null ) {
				// Written only when both labels exist, which matches the loader applying stored
				// addresses only as a pair.
				xml.startTag(null, "ExtendedData");

				xml.startTag(null, "tracksStartAddress");
				xml.text(tracks.getStartLabel());
				xml.endTag(null, "tracksStartAddress");

				xml.startTag(null, "tracksEndAddress");
				xml.text(tracks.getEndLabel());
				xml.endTag(null, "tracksEndAddress");

				xml.endTag(null, "ExtendedData");
			}

			// TimeStampTime
			xml.startTag(null, "TimeStamp");

				// when
				xml.startTag(null, "when");
				// The document TimeStamp holds the overall start time; the loader parses it but
				// does not keep it.
				xml.text(formatter.format(new Date(tracks.getStartTime())));
				xml.endTag(null, "when");

			xml.endTag(null, "TimeStamp");

			// TimeStampTimeLocal
			xml.startTag(null, "TimeStampLocal");

				// when
				xml.startTag(null, "when");
				// TimeStampLocal is not one of the tags the loader tracks, so this value is not
				// restored on load.
				xml.text(""+tracks.getStartBucket());
				xml.endTag(null, "when");

			xml.endTag(null, "TimeStampLocal");

			// RedLine
			xml.startTag(null, "Style");
			// Each Placemark below refers to this style by its id with a leading #.
			xml.attribute(null, "id", "redLine1");

				// LineColor
				xml.startTag(null, "LineStyle");
					xml.startTag(null, "color");
					xml.text("FFAE0000");
					xml.endTag(null, "color");

					xml.startTag(null, "width");
					xml.text("6");
					xml.endTag(null, "width");
				xml.endTag(null, "LineStyle");

			xml.endTag(null, "Style");

			// 읽은 데이터를 쓰기
			if( tracks != null ) {
				// Each track becomes its own Placemark, and all of them get the collection's
				// overall TimeSpan and TimeSpanLocal rather than per-track times.
				ArrayList<GpsTrackData> array = tracks.getTracks();

				for(int k=0; k<array.size(); k++) {
					GpsTrackData matchingTrack = array.get(k);

					//////////////////////////////////////////
					// Placemark - 개별 트랙 시작
					//////////////////////////////////////////
					xml.startTag(null, "Placemark");

						// Name
						xml.startTag(null, "name");
						// Written as stored; on load, a gx:Track opened after this name gets "#n."
						// put in front of it.
						xml.text(matchingTrack.getName()+"");
						xml.endTag(null, "name");

						// description
						xml.startTag(null, "description");
						xml.text(matchingTrack.getNote() +
							"\n.\n(Using Android App)\nhttps://play.google.com/store/apps/details?id=com.ex.jo.jogpstracking.track");
						xml.endTag(null, "description");

						// TimeZone
						if( tracks.getEndDateKey() != null ) {
							// Written only when getEndDateKey is non-null, with getStartId as the
							// offset; the loader does not read either tag.
							xml.startTag(null, "TimeZone");

								xml.startTag(null, "displayName");
								xml.text(tracks.getEndDateKey());
								xml.endTag(null, "displayName");

								xml.startTag(null, "offset");
								xml.text(""+tracks.getStartId());
								xml.endTag(null, "offset");

							xml.endTag(null, "TimeZone");
						}

						// TimeSpan
						xml.startTag(null, "TimeSpan");

							xml.startTag(null, "begin");
							// On load these feed the earliest-begin and latest-end rules, so
							// identical spans repeated in every Placemark reduce to the same
							// range.
							xml.text(formatter.format(new Date(tracks.getStartTime())));
							xml.endTag(null, "begin");

							xml.startTag(null, "end");
							xml.text(formatter.format(new Date(tracks.getEndTime())));
							xml.endTag(null, "end");

						xml.endTag(null, "TimeSpan");

						// TimeSpanLocal
						xml.startTag(null, "TimeSpanLocal");

							xml.startTag(null, "begin");
							// Written as plain decimals, the form Long.parseLong in the loader
							// expects; zero values are dropped on load by its > 0 test.
							xml.text(""+tracks.getStartBucket());
							xml.endTag(null, "begin");

							xml.startTag(null, "end");
							xml.text(""+tracks.getEndBucket());
							xml.endTag(null, "end");

						xml.endTag(null, "TimeSpanLocal");

						// Style URL
						xml.startTag(null, "styleUrl");
						xml.text("#redLine1");
						xml.endTag(null, "styleUrl");

						// Placemark - MultiTrack Tag
						xml.startTag(null, "gx:MultiTrack");

							xml.startTag(null, "altitudeMode");
							xml.text("absolute");
							xml.endTag(null, "altitudeMode");

							xml.startTag(null, "gx:interpolate");
							xml.text("0");
							xml.endTag(null, "gx:interpolate");

							// GPS 정보
							xml.startTag(null, "gx:Track");

							// GPS 정보 추가 <gx:coord> and <when>
							if( matchingTrack != null ) {
								ArrayList<GpsPointData> array2 = matchingTrack.getPoints();
								for(int j=0; j<array2.size(); j++) {

									// gx:coord
									xml.startTag(null, "gx:coord");
									// Longitude, latitude, altitude separated by single spaces,
									// the layout parseGpsPoint splits on.
									xml.text(array2.get(j).getLongitude() + " " + array2.get(j).getLatitude() + " " + array2.get(j).getAltitude());
									xml.endTag(null, "gx:coord");

									// time
									xml.startTag(null, "when");
									// A time of zero or below is written as "0", which
									// parseKmlTime turns back into 0, keeping coord and when
									// elements paired one to one.
									if( array2.get(j).getTime() <= 0 )
										xml.text("0");
									else {
										xml.text(formatter.format(new Date(array2.get(j).getTime())));
									}
									xml.endTag(null, "when");
								}//for(int j
							}

							// end tag, Track
							xml.endTag(null, "gx:Track");

						xml.endTag(null, "gx:MultiTrack");

					xml.endTag(null, "Placemark");
				}//for(int k=0;
			}

			/////////////////////////////
			//Document 종료
			/////////////////////////////
			xml.endTag(null, "Document");

			//kml 종료
			xml.endTag(null, "kml");

			xml.endDocument();
			xml.flush();
			outputstream.close();
		} catch(Exception e) {
			e.printStackTrace();
		}

		// Returns the File once its path was built, whether or not the writes that followed
		// succeeded, since failures are only logged.
		return file;
	}

	// "yyyyMMddHHmmss..." 형태의 숫자를 "(yyyy-MM-dd) HH:mm:ss" 형태로 만듭니다.
	public static String formatTimeLabel(long currentMsec) {
		// Expects at least 14 decimal digits in the toCompactTimestamp layout, or substring
		// throws. Digits are only sliced, never checked: 12345678901234567 gives "(1234-56-78)
		// 90:12:34".
		String titleDateStr = ""+currentMsec;

		StringBuilder sb = new StringBuilder();
		sb.append("(");
		sb.append( titleDateStr.substring( 0, 4) );
		sb.append("-");
		sb.append( titleDateStr.substring( 4, 6) );
		sb.append("-");
		sb.append( titleDateStr.substring( 6, 8) );
		sb.append(") ");
		sb.append( titleDateStr.substring( 8,10) );
		sb.append(":");
		sb.append( titleDateStr.substring(10,12) );
		sb.append(":");
		sb.append( titleDateStr.substring(12,14) );

		return sb.toString();
	}

	// 좌표에 해당하는 주소를 불러옵니다.
	public static String getAddressFromLocation(Context context, final double latitude, final double longitude) {
		StringBuilder result = new StringBuilder();

		try {
			// The locale comes from the context's configuration, so address lines are returned in
			// that language.
			Geocoder geocoder = new Geocoder(context, context.getResources().getConfiguration().locale);
			// Asks for at most one result; only IOException is caught, so other exceptions from
			// the lookup reach the caller.
			Iterator<Address> iterator = geocoder.getFromLocation(latitude, longitude, 1).iterator();
			if (iterator.hasNext()) {
				Address addr = iterator.next();
				int len = addr.getMaxAddressLineIndex();
				// Address lines from index 0 through the maximum index are joined, each followed
				// by a space; with no result the method returns an empty string, not null.
				for( int i=0; i<=len; i++) {
					result.append(addr.getAddressLine(i));
					result.append(" ");
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}

		return result.toString();
	}

	// 현재 시각을
	// "(yyyy-MM-dd) HH:mm:ss" 형태로 표시합니다.
	// 끝에 추가 문자열을 붙이고자 하는 경우 tail 에 넣습니다.
	public static String currentTimeLabel(String tail) {
		StringBuilder date = new StringBuilder();

		// Uses the device's default time zone, unlike saveKmlFile, which writes UTC.
		Calendar cal = Calendar.getInstance();

		date.append("(");
		date.append( cal.get(Calendar.YEAR) );
		date.append( "-" );
		// Calendar months start at 0, hence the +1; %02d pads, so month index 2 prints as "03".
		date.append( String.format("%02d", cal.get(Calendar.MONTH)+1) );
		date.append( "-" );
		date.append( String.format("%02d", cal.get(Calendar.DAY_OF_MONTH)) );
		date.append( ") " );
		date.append( String.format("%02d", cal.get(Calendar.HOUR_OF_DAY)) );
		date.append( ":" );
		date.append( String.format("%02d", cal.get(Calendar.MINUTE)) );
		date.append( ":" );
		date.append( String.format("%02d", cal.get(Calendar.SECOND)) );

		if( tail != null )
			date.append( tail );

		return date.toString();
	}

	// 하나의 "yyyy/mm/dd HH:MM:SS" 문자열을 추출합니다.
	public static String formatCalendar(Calendar cal) {
		// Year is padded to four digits and the other fields to two, in the passed Calendar's own
		// time zone.
		return String.format("%04d/%02d/%02d %02d:%02d:%02d",
								cal.get(Calendar.YEAR),
								cal.get(Calendar.MONTH)+1,
								cal.get(Calendar.DAY_OF_MONTH),
								cal.get(Calendar.HOUR_OF_DAY),
								cal.get(Calendar.MINUTE),
								cal.get(Calendar.SECOND)
		);
	}

	// 형태: "yyyymmddHHMMSSzzz"
	public static long toCompactTimestamp(long current) {
		// Packs local date and time digits into one decimal number: 17 digits for a four-digit
		// year, inside the 19-digit range of long. formatTimeLabel reads this same layout back.
		StringBuilder sb = new StringBuilder();
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(current);

		sb.append(String.format("%04d", cal.get(Calendar.YEAR)));
		sb.append(String.format("%02d", cal.get(Calendar.MONTH)+1));
		sb.append(String.format("%02d", cal.get(Calendar.DAY_OF_MONTH)));
		sb.append(String.format("%02d", cal.get(Calendar.HOUR_OF_DAY)));
		sb.append(String.format("%02d", cal.get(Calendar.MINUTE)));
		sb.append(String.format("%02d", cal.get(Calendar.SECOND)));
		sb.append(String.format("%03d", cal.get(Calendar.MILLISECOND)));

		long value = 0;
		try {
			// On any parse failure the result stays 0.
			value = Long.parseLong(sb.toString());
		} catch(Exception e) {
			e.printStackTrace();
		}

		return value;
	}

	// 나라 코드로 거리 단위에 mile 을 쓰는 나라인지 확인합니다.
	// 나라 코드는 ISO3166 의 Alpha 2-code 를 사용합니다. Alpha 3-Code 가 아닙니다.
	public static boolean useMileCountry(String iso_name) {

		boolean use_mile = false;

		if( iso_name != null ) {

			// Upper-casing makes the match ignore case, so "gb" returns true; three-letter codes
			// never match.
			iso_name = iso_name.toUpperCase();

			if( iso_name.compareTo("US") == 0 ||		// USA
				iso_name.compareTo("GU") == 0 ||		// Guam
				iso_name.compareTo("MH") == 0 ||		// Marshall Island
				iso_name.compareTo("VI") == 0 ||		// US Virgin Islands
				iso_name.compareTo("AS") == 0 ||		// American Samoa
				iso_name.compareTo("MP") == 0 ||		// Northern Mariana Islands
				iso_name.compareTo("WS") == 0 ||		// Samoa
				iso_name.compareTo("PW") == 0 ||		// Palau
				iso_name.compareTo("PR") == 0 ||		// Puerto Rico
				iso_name.compareTo("GB") == 0 ||		// Great Britain
				iso_name.compareTo("MS") == 0 ||		// Montserrat
				iso_name.compareTo("BM") == 0 ||		// Bermuda Island
				iso_name.compareTo("AI") == 0 ||		// Anguilla
				iso_name.compareTo("VG") == 0 ||		// Virgin Islands
				iso_name.compareTo("GI") == 0 ||		// Gibraltar
				iso_name.compareTo("KY") == 0 ||		// Cayman Islands
				iso_name.compareTo("TC") == 0 ) {		// Turks and Caicos Islands

				use_mile = true;
			}

			Log.e("Util", "useMileCountry() - "+iso_name+", "+use_mile);
		}
		else {
			Log.e("Util", "useMileCountry() - null, "+use_mile);
		}

		return use_mile;
	}

	// KML 시각 문자열을 밀리초로 변환합니다. "0" 이나 잘못된 값은 0 을 반환합니다.
	private static long parseKmlTime(String timeStr) {

		long time = 0;

		try {

			// Text "0" returns 0 without parsing, matching what saveKmlFile writes for a point
			// without a time; null text throws inside the try and also gives 0.
			if( timeStr.compareTo("0") != 0 ) {
				// The pattern requires milliseconds and a literal Z, so a time written without its
				// millisecond part fails to parse and returns 0.
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
				formatter.setTimeZone(TimeZone.getTimeZone("UTC"));

				// yyyy-MM-dd'T'HH:mm:ss.SSS'Z' 형태가 아니면 파싱 오류가 발생합니다.
				time = formatter.parse(timeStr).getTime();
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		return time;
	}

	// "yyyy.mm.dd.HHMMSS.zzz" 형태
	public static String formatDotTimestamp(long timestamp) {
		// Uses the local time zone; a time of 09:05:07 with 42 ms ends in ".090507.042", with no
		// separators between hour, minute and second.
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(timestamp);

		StringBuilder date = new StringBuilder();
		date.append(cal.get(Calendar.YEAR));
		date.append( "." );
		date.append( String.format("%02d", cal.get(Calendar.MONTH)+1) );
		date.append( "." );
		date.append( String.format("%02d", cal.get(Calendar.DAY_OF_MONTH)) );
		date.append( "." );
		date.append( String.format("%02d", cal.get(Calendar.HOUR_OF_DAY)) );
		date.append( String.format("%02d", cal.get(Calendar.MINUTE)) );
		date.append( String.format("%02d", cal.get(Calendar.SECOND)) );
		date.append( "." );
		date.append( String.format("%03d", cal.get(Calendar.MILLISECOND)) );

		return date.toString();
	}

	// "경도 위도 고도" 형태의 문자열에서 좌표 하나를 추출합니다.
	private static GpsPointData parseGpsPoint(String coordStr) {

		GpsPointData pnt = null;

		try {

			// Splits on single spaces: "10.5 20.25 3.0" gives longitude 10.5 and latitude 20.25,
			// and the constructor takes latitude first. Fewer than three numbers throw, and null
			// is returned.
			String[] numbers = coordStr.split(" ");

			double lon = Double.parseDouble(numbers[0]);
			double lat = Double.parseDouble(numbers[1]);
			double alt = Double.parseDouble(numbers[2]);

			// Reached only when all three parts parsed, so a null return always means no point was
			// made.
			pnt = new GpsPointData(lat, lon);
			pnt.setAltitude(alt);
		} catch(Exception e) {
			e.printStackTrace();
		}
		return pnt;
	}

	// 밀리초를 "HH:mm:ss" 형태로 표시합니다.
	public static String formatDuration(long millis) {
		// Each unit wraps at its own limit, hours at 24, so whole days drop out: 3,725,000 ms
		// gives "01:02:05" and 90,061,000 ms gives "01:01:01".
		int seconds = (int)((millis/1000) % 60);
		int minutes = (int)((millis/1000/60) % 60);
		int hours   = (int)((millis/1000/60/60) % 24);

		StringBuilder sb = new StringBuilder();
		sb.append( String.format("%02d", hours) );
		sb.append( ":" );
		sb.append( String.format("%02d", minutes) );
		sb.append( ":" );
		sb.append( String.format("%02d", seconds) );

		return sb.toString();
	}

	// "경도,위도,고도" 좌표들이 공백 또는 줄바꿈으로 나뉜 문자열을 좌표 목록으로 변환합니다.
	private static ArrayList<GpsPointData> parseGpsPointList(String coordStr) {
		ArrayList<GpsPointData> dataList  = null;

		try {

			// First tries space-separated "lon,lat,alt" tuples; a tuple that fails is skipped
			// alone, so one bad tuple does not lose the rest.
			String[] blocks = coordStr.split(" ");

			dataList = new ArrayList<GpsPointData>();

			for( int k=0; k<blocks.length; k++ ) {

				try {
					String[] numbers = blocks[k].split(",");

					double lon = Double.parseDouble(numbers[0]);
					double lat = Double.parseDouble(numbers[1]);
					double alt = Double.parseDouble(numbers[2]);

					GpsPointData pnt = new GpsPointData(lat, lon);
					pnt.setAltitude(alt);

					dataList.add(pnt);
				} catch(Exception e) {
					e.printStackTrace();
				}

			}

			// 공백으로 나눠서 얻은 좌표가 없으면 줄바꿈으로 다시 나눠 봅니다.
			if( dataList.size() == 0 ) {
				// Runs only when the space split gave nothing. Text "1,2,3\n4,5,6" is one space
				// block whose third field "3\n4" is not a number, so splitting on newlines here
				// yields the two points.
				String[] coords = coordStr.split("\n");

				dataList = new ArrayList<GpsPointData>();
				for( int k=0; k<coords.length; k++ ) {
					try {
						String[] numbers = coords[k].split(",");

						double lon = Double.parseDouble(numbers[0]);
						double lat = Double.parseDouble(numbers[1]);
						double alt = Double.parseDouble(numbers[2]);

						GpsPointData pnt = new GpsPointData(lat, lon);
						pnt.setAltitude(alt);

						dataList.add(pnt);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

		} catch(Exception e) {
			// This outer catch handles null text, which leaves dataList null; callers test for
			// null as well as for an empty list.
			e.printStackTrace();
		}

		if( dataList != null )
			Log.d("Util", "getListGpsPointData - size: "+dataList.size());
		else
			Log.e("Util", "getListGpsPointData - null dataList");

		return dataList;
	}
}
