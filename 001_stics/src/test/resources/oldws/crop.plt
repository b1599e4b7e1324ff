F: development
NO: tdmin 0
NO: tdmax 28
O: photoperiodic plant 2
M1: yes 1
M2: no 0
codephot 1
M1: phobase 6.3
