/*
 * Pairs a UsmData with metadata whose year count is derived from the two climate file names held
 * by that data. UsmMetadata is an inner class, so it reads whichever UsmData the enclosing Usm
 * holds at the moment the count is computed.
 */
package inra.stics.model;

import inra.stics.model.xml.UsmData;
import inra.stics.tools.FileUtilities;

public class Usm {

    public UsmMetadata usmMetaData;
    public UsmData usmData;


    public Usm() {
        this.usmData=new UsmData();
        this.usmMetaData=new UsmMetadata();
    }

    public UsmMetadata getMetaData() {
        return usmMetaData;
    }
    public void setMetaData(UsmMetadata metaData) {
        this.usmMetaData=metaData;
    }
    public UsmData getData() {
        return usmData;
    }
    public void setData(UsmData data) {
        this.usmData=data;
    }

    public class UsmMetadata {
        private int codeSuite;
        private int codeOptim;
        /**
         * -1 means not yet known; getNbAns computes the count on first use and caches it.
         */
        private int nbAns;

        public UsmMetadata(){
            this.nbAns=-1;
        }

        public int getNbAns() {
            // Because -1 is also the unknown marker, a computed -1 is recomputed on each call,
            // while a positive count stays cached even after setData changes the climate files.
            if (this.nbAns==-1)
                this.nbAns=computeNbAns();
            return this.nbAns;
        }

        public void setNbAns(int nbAns) {

            this.nbAns=nbAns;
        }

        public int getCodeSuite() {
            return this.codeSuite;
        }

        public void setCodeSuite(int codeSuite) {
            this.codeSuite=codeSuite;
        }

        public int getCodeOptim() {
            return this.codeOptim;
        }

        public void setCodeOptim(int codeOptim) {
            this.codeOptim=codeOptim;
        }

        public int computeNbAns()
        {
            String bginExtension= FileUtilities.getExtension(usmData.getFclim1());
            String endExtension= FileUtilities.getExtension(usmData.getFclim2());
            /*Don't compute number of years if one of climate extension is empty*/
            if (bginExtension.isEmpty() || endExtension.isEmpty())
                return -1;

            // A non-numeric extension throws NumberFormatException here.
            int beginYear=Integer.parseInt(bginExtension);
            int endYear=Integer.parseInt(endExtension);
            //First, convert 2-digits years to 4-digits years (90 for 1990, 05 for 2005)
            if (bginExtension.length() == 2)
                beginYear+=(beginYear>30 && beginYear<100 )? 1900 : 2000;

            // Both years use the same split: two-digit values 31 to 99 go to the 1900s and 0 to 30
            // to the 2000s, and longer extensions are used as written.
            if (endExtension.length() == 2)
                endYear+=(endYear>-1 && endYear<31 )? 2000 : 1900;

            // Counts both ends, e.g. climate files ending .98 and .02 give 1998 and 2002, so 5
            // years.
            return (endYear-beginYear+1);

        }

    }
}
